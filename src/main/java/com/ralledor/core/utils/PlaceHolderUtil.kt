/*
 * Replaces {name} tokens in a URL with values read from SDK state at call time.
 * replacePlaceholders builds a fresh map of built-in values and lets entries passed in by the
 * caller override them. It then substitutes each regex match, and tokens with no value stay as
 * written.
 */
package com.ralledor.core.utils

import com.ralledor.core.TimeUtils
import com.ralledor.core.SdkGlobals.buildClientInfo
import com.ralledor.core.SdkGlobals.gameRole
import com.ralledor.core.SdkGlobals.language
import com.ralledor.core.SdkGlobals.player
import com.ralledor.core.SdkGlobals.remoteGameConfig
import com.ralledor.core.SdkGlobals.getRoleId
import com.ralledor.core.SdkGlobals.getServerId
import com.ralledor.core.SdkGlobals.storageHelper
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object PlaceHolderUtil {
	/**
	 * Matches a brace-wrapped run of word characters, so a token such as {role-id} is never
	 * matched. The match value keeps its braces, which is why every map key includes them.
	 */
	private val PLACEHOLDER_REGEX = Regex("""\{(\w+)\}""")

	private fun createPlaceholderMap(
		extensionParam: String,
		productId: String,
		productType: String
	): Map<String, String> {
		val playerToken = player?.getPlayerToken().orEmpty()
		val currentTimeSeconds = TimeUtils.currentTimeSeconds()

		// Free-text values are URL-encoded, so a space becomes +. An empty value skips encoding.
		val encodedExt = if (extensionParam.isNotEmpty()) {
			try {
				URLEncoder.encode(extensionParam, "UTF-8") ?: ""
			} catch (e: UnsupportedEncodingException) {
				e.printStackTrace()
				""
			}
		} else {
			""
		}

		val currentRole = gameRole
		val roleName = currentRole?.roleName.orEmpty()
		val encodedRoleName = if (roleName.isNotEmpty()) {
			try {
				URLEncoder.encode(roleName, "UTF-8") ?: ""
			} catch (e: UnsupportedEncodingException) {
				e.printStackTrace()
				""
			}
		} else {
			""
		}

		// With no role set, the level falls back to 0 rather than to an empty string.
		val roleLevel = currentRole?.level?.toString() ?: "0"
		val adjustAdid = storageHelper.readValue("adjustAdid")
		val config = remoteGameConfig
		val countryAlpha3 = config?.country3.orEmpty()

		return mapOf(
			"{gameCode}" to buildClientInfo().gameCode,
			"{playerToken}" to playerToken,
			"{roleId}" to getRoleId(),
			"{serverId}" to getServerId(),
			"{timestamp}" to currentTimeSeconds.toString(),
			"{lang}" to language.lang,
			"{ext}" to encodedExt,
			"{productId}" to productId,
			"{productType}" to productType,
			"{roleName}" to encodedRoleName,
			"{roleLevel}" to roleLevel,
			"{os}" to buildClientInfo().os,
			"{deviceId}" to buildClientInfo().deviceId,
			"{packageName}" to buildClientInfo().packageName,
			"{sdkVersion}" to buildClientInfo().sdkVersion,
			"{adid}" to adjustAdid,
			"{countryAlpha3}" to countryAlpha3
		)
	}

	fun replacePlaceholders(
		url: String,
		extensionParam: String = "",
		productId: String = "",
		productType: String = "",
		customPlaceholders: Map<String, String> = emptyMap()
	): String {
		if (url.isEmpty()) {
			return url
		}
		return try {
			// The right-hand map wins on duplicate keys, so custom entries replace built-ins. For
			// example, with customPlaceholders {roleId} to 7, 'id={roleId}&x={bar}' becomes
			// 'id=7&x={bar}'.
			val replacements = createPlaceholderMap(extensionParam, productId, productType) + customPlaceholders
			PLACEHOLDER_REGEX.replace(url) { matchResult ->
				replacements[matchResult.value] ?: matchResult.value
			}
		} catch (e: Exception) {
			// Any exception while building values or replacing tokens returns the input unchanged.
			url
		}
	}
}
