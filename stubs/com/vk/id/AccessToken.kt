// Stand-in for the VK ID SDK's AccessToken: the token of a VK ID sign-in with its user.
package com.vk.id

class AccessToken(val token: String, val userID: Long, val userData: VKIDUser)
