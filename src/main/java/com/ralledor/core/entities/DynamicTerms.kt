/*
 * Holds the set of agreement and legal-notice links, filled either by kotlinx serialization under
 * the *Config key names or by the JsonElement constructor. Links are stored raw, and each getter
 * decorates a non-empty link on every read, so a change to SdkGlobals.language shows up on the
 * next read without rebuilding the object. agreement chooses one of these decorated links by
 * AgreementType.
 */
package com.ralledor.core.entities

import com.ralledor.core.SdkGlobals
import com.ralledor.core.JsonHelper
import com.ralledor.core.logging.mdebug
import com.ralledor.core.network.HttpUtil
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
class DynamicTerms() {

    // Non-empty links are read with the game language appended and a checked scheme
    @SerialName("licenceControlConfig")
    var licenceControl: String = ""
        get() = if (field.isNotEmpty()) HttpUtil.checkScheme(appendLanguage(field)) else field

    @SerialName("secureLicenceConfig")
    var secureLicence: String = ""
        get() = if (field.isNotEmpty()) HttpUtil.checkScheme(appendLanguage(field)) else field

    @SerialName("userLicenceConfig")
    var userLicence: String = ""
        get() = if (field.isNotEmpty()) HttpUtil.checkScheme(appendLanguage(field)) else field

    @SerialName("deregisterLicenceConfig")
    var deregisterLicence: String = ""
        get() = if (field.isNotEmpty()) HttpUtil.checkScheme(appendLanguage(field)) else field

    @SerialName("subscriptionLicenceConfig")
    var subscriptionLicence: String = ""
        get() = if (field.isNotEmpty()) HttpUtil.checkScheme(appendLanguage(field)) else field

    @SerialName("legalNotesConfig")
    var localLegalLicence: String = ""
        get() = if (field.isNotEmpty()) HttpUtil.checkScheme(appendLanguage(field)) else field

    val toString: String
        get() = Json.encodeToString(serializer(), this)

    private fun appendLanguage(s: String): String {

        if (s.isEmpty())
            return ""

        var s1 = "?gameLang=" + SdkGlobals.language.lang

        val regex = "\\?gameLang=\\s*.*".toRegex()
        if (regex.containsMatchIn(s))
            s1 = regex.replace(s, s1)
        else
            s1 = s + s1

        return s1
    }

    /**
     * The when is an expression, so it must cover every AgreementType. None of the cases returns
     * licenceControl.
     */
    fun agreement( type : AgreementType) : String {
        return when(type) {
            AgreementType.PRIVACY_AGREEMENT -> secureLicence
            AgreementType.USER_AGREEMENT -> userLicence
            AgreementType.SUBSCRIPTION_AGREEMENT -> subscriptionLicence
            AgreementType.DEREGISTER_AGREEMENT -> deregisterLicence
            AgreementType.LOCAL_LEGAL_AGREEMENT -> localLegalLicence
        }
    }

    /**
     * Each key is optional, and a missing key leaves that link empty, which its getter then
     * returns unchanged.
     */
    constructor(element: JsonElement) : this() {

        mdebug("DynamicTerms -> element")
        mdebug("DynamicTerms -> " + element)

        // jsonPrimitive fails if the value is an object or array, and a JSON null yields the text
        // null rather than an empty link.
        licenceControl = if (element.jsonObject.containsKey("licenceControlConfig"))
            JsonHelper.getJsonField(element, "licenceControlConfig").jsonPrimitive.content
        else
            ""

        secureLicence = if (element.jsonObject.containsKey("secureLicenceConfig"))
            JsonHelper.getJsonField(element, "secureLicenceConfig").jsonPrimitive.content
        else
            ""

        userLicence = if (element.jsonObject.containsKey("userLicenceConfig"))
            JsonHelper.getJsonField(element, "userLicenceConfig").jsonPrimitive.content
        else
            ""

        deregisterLicence = if (element.jsonObject.containsKey("deregisterLicenceConfig"))
            JsonHelper.getJsonField(element, "deregisterLicenceConfig").jsonPrimitive.content
        else
            ""

        subscriptionLicence = if (element.jsonObject.containsKey("subscriptionLicenceConfig"))
            JsonHelper.getJsonField(element, "subscriptionLicenceConfig").jsonPrimitive.content
        else
            ""

        localLegalLicence = if (element.jsonObject.containsKey("legalNotesConfig"))
            JsonHelper.getJsonField(element, "legalNotesConfig").jsonPrimitive.content
        else
            ""
    }
};
