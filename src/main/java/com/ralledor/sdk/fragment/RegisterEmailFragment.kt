/*
 * An empty fragment subclass; it only inherits BaseFragment behaviour.
 */
package com.ralledor.sdk.fragment

class RegisterEmailFragment : BaseFragment() {
}
