/*
 * Turns a social-accounts JSON payload into flat fields: a customer email, a sort-ordered list of
 * allowed third-party accounts, and the official website settings. Both secondary constructors
 * feed into build, which reads each optional sub-object under "socialAccounts" and leaves a field
 * at its initial value when its key is absent. Calling build again appends to socialMediaList
 * without clearing it.
 */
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
            // On a parse failure the object keeps all its initial values, because build is never
            // called.
            return
        }

        build(json)
    }

    fun build(json: JsonElement)
    {
        // Without a "socialAccounts" key every field stays at its initial value.
        if  (!json.jsonObject.containsKey("socialAccounts")) return
        val accounts = JsonHelper.getJsonField(json, "socialAccounts")

        if  (accounts.jsonObject.containsKey("email"))
        {
            val email = JsonHelper.getJsonField(accounts, "email")
            customerEmail = email.jsonObject.getTypedValue("content",  "")
        }

        if  (accounts.jsonObject.containsKey("third"))
        {
            val third = JsonHelper.getJsonField(accounts, "third")
            // The entry keys under "third" are ignored. An entry is kept only when it is marked
            // allowed and has both a non-empty platform and non-empty content.
            for ((_, account) in third.jsonObject) {
                val allowed = account.jsonObject.getTypedValue("allowed", false)
                if (!allowed)
                    continue
                val platform = account.jsonObject.getTypedValue("platform", "")
                val content = account.jsonObject.getTypedValue("content", "")
                // An entry without "sort" gets sort 1, so it is ordered alongside any explicit 1s.
                val sort = account.jsonObject.getTypedValue("sort", 1)

                if (platform.isNotEmpty() && content.isNotEmpty()) {
                    socialMediaList.add(SocialMediaItem(platform, content, sort))
                }
            }
            if  (!socialMediaList.isEmpty() && socialMediaList.size > 1)
            {
                // sortBy is stable, so for sorts 3, 1, 1 the two 1s come first in their JSON
                // order.
                socialMediaList.sortBy { it.sort }
            }
        }

        if  (accounts.jsonObject.containsKey("officialWebsite"))
        {
            val website = JsonHelper.getJsonField(accounts, "officialWebsite")

            // When "allowed" is missing, the website URL and bonus flag keep their previous
            // values.
            if  (website.jsonObject.containsKey("allowed"))
            {
                val allowed  = website.jsonObject.getTypedValue("allowed",  false)
                if  (allowed)
                {
                    officialWebsite = website.jsonObject.getTypedValue("content", "")
                    officialWebsiteBonus = website.jsonObject.getTypedValue("bonusIcon", false)
                }
                else
                {
                    officialWebsite = ""
                    officialWebsiteBonus = false
                }
            }

            if  (website.jsonObject.containsKey("openType"))
            {
                val type = website.jsonObject.getTypedValue("openType", 2)
                officialWebsiteShowType = BrowserType.getEnumByValue(type)
            }

        }
    }

    var customerEmail: String = ""
    val socialMediaList = mutableListOf<SocialMediaItem>()
    var officialWebsite: String = ""
    var officialWebsiteBonus = false
    /**
     * This value stays in place when the payload has no "openType".
     */
    var officialWebsiteShowType: BrowserType = BrowserType.Browser
}
