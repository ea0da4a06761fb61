/*
 * Declares a login fragment that adds nothing beyond BaseFragment.
 */
package com.ralledor.sdk.fragment

class LoginQuickFragment : BaseFragment()
