package com.ralledor.core.entities

/**
 * 分享社交平台
 * @property [platform] 社交平台
 * @property [text] 文本
 */
data class ShareElement(val platform: SocialPlatform, val text: String? = null) {

}
