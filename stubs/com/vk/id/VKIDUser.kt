// Stand-in for the VK ID SDK's VKIDUser: the signed-in user's names.
package com.vk.id

class VKIDUser(val firstName: String, val lastName: String, val email: String? = null)
