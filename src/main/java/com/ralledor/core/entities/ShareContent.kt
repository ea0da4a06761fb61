/*
 * Mutable share payload holding optional text, URL, image path and image, built empty, from text,
 * or from the deprecated platform.
 */
package com.ralledor.core.entities

class ShareContent{
    @Deprecated(message = "Platform is deprecated")
    var platform: SocialPlatform? = null

    var text: String? = null
    var url: String? = null
    var imagePath: String? = null
    var image: Any? = null

    @Deprecated(message = "Platform is deprecated")
    constructor(platform: SocialPlatform) {
        this.platform = platform
    }

    constructor(text: String) {
        this.text = text
    }

    constructor()
}
