// Stand-in for the VK SDK's UserId: a VK user's number.
package com.vk.dto.common.id

data class UserId(val value: Long)
