package com.ralledor.core.entities

import com.ralledor.core.JsonHelper
import com.ralledor.core.logging.merror
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject

/**
 *  Social Media
 * Example:
 *  {"socialAccounts":{"email":{"content":""},
        "third":{
            "<id>":{"allowed":true,"platform":"<platform>","sort":1,"content":"<content>"}
        },
        "officialWebsite":{"allowed":true,"bonusIcon":true,"content":"<url>","openType":1}}}
 */
@Serializable
class SocialMedia()
{
    constructor(element: JsonElement) : this() {
        build(element)
    }

    constructor(string: String) : this()
    {
        val json = try
        {
            Json.parseToJsonElement(string)
        }
        catch (e: Exception)
        {
            merror("parseToJsonElement error: $e")
            // On a parse failure the object keeps its defaults: empty email and website, an empty
            // list and the Browser show type.
            return
        }

        build(json as JsonElement)
    }

    /**
     * Appends to socialMediaList without clearing it, so each call adds items; an absent section
     * leaves its fields unchanged.
     */
    fun build(json: JsonElement)
    {
        if  (!json.jsonObject.containsKey("socialAccounts")) return
        val json2 = JsonHelper.getJsonField(json, "socialAccounts") as JsonElement

        if  (json2.jsonObject.containsKey("email"))
        {
            val json3 = JsonHelper.getJsonField(json2, "email") as JsonElement
            customerEmail = json3.jsonObject.getTypedValue("content",  "")
        }

        if  (json2.jsonObject.containsKey("third"))
        {
            val json3 = JsonHelper.getJsonField(json2, "third") as JsonElement
            // Map keys are ignored; entries whose allowed flag is false or absent are skipped.
            for ((_, e2) in json3.jsonObject) {
                val allowed = e2.jsonObject.getTypedValue("allowed", false)
                if (!allowed)
                    continue
                val platform = e2.jsonObject.getTypedValue("platform", "")
                val content = e2.jsonObject.getTypedValue("content", "")
                val sort = e2.jsonObject.getTypedValue("sort", 1)

                if (platform.isNotEmpty() && content.isNotEmpty()) {
                    socialMediaList.add(SocialMediaItem(platform, content, sort))
                }
            }
            if  (!socialMediaList.isEmpty() && socialMediaList.size > 1)
            {
                // sortBy is stable, so items with equal sort keep their JSON order; a missing sort
                // counts as 1.
                socialMediaList.sortBy { it.sort }
            }
        }

        if  (json2.jsonObject.containsKey("officialWebsite"))
        {
            val json3 = JsonHelper.getJsonField(json2, "officialWebsite") as JsonElement

            // Without an allowed key, the website and bonus flag keep their previous values.
            if  (json3.jsonObject.containsKey("allowed"))
            {
                val allowed  = json3.jsonObject.getTypedValue("allowed",  false)
                if  (allowed)
                {
                    officialWebsite = json3.jsonObject.getTypedValue("content", "")
                    officialWebsiteBonus = json3.jsonObject.getTypedValue("bonusIcon", false)
                }
                else
                {
                    officialWebsite = ""
                    officialWebsiteBonus = false
                }
            }

            // Without openType the show type stays as it was, Browser by default.
            if  (json3.jsonObject.containsKey("openType"))
            {
                val type = json3.jsonObject.getTypedValue("openType", 2)
                officialWebsiteShowType = BrowserType.getEnumByValue(type)
            }

        }
    }

    var customerEmail: String = ""
    val socialMediaList = mutableListOf<SocialMediaItem>()
    var officialWebsite: String = ""
    var officialWebsiteBonus = false
    var officialWebsiteShowType: BrowserType = BrowserType.Browser
}
