/*
 * Shared base for per-mediation ad helpers: it decides whether app-open ads may load, works out
 * which ad unit IDs to build objects for, and caches per-unit objects in maps. Unit IDs come from
 * the token cache first and fall back to a comma-separated manifest meta-data value. Each step
 * logs through printLog, which uses the core logger when AdapterUtil.sdkCore is set and otherwise
 * prints only when isDebug is true.
 */
package com.ralledor.sdk.ad

import android.app.Application
import android.content.pm.PackageItemInfo
import com.ralledor.core.entities.AdMediation
import com.ralledor.core.entities.AdType
import com.ralledor.core.entities.ThirdPartyTokens
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.NovaApplication

abstract class MediationUtils(val mediation: AdMediation) {
    var isDebug:Boolean = false

    var application: Application? = null

    val TAG:String = "[Nova] -> MediationUtils -> $mediation "


    fun checkAppOpenIsPreload():Boolean{

        val firstInitTimeStr = NovaApplication.mmkvDefault?.getString("firstInitTime","0")
        // A stored "0" means no first-init time has been recorded yet.
        if(firstInitTimeStr == "0"){
            printLog("SDK is not initialized yet.")
            return false
        }
        // Both values are in seconds, as the core writes firstInitTime and reads this limit
        // (3600 when none is stored).
        val limitTimes = NovaApplication.mmkvDefault?.getLong("appOpenAdLimitTimes",3600L)?:0L
        val curTime = System.currentTimeMillis() / 1000
        // A limit of zero or below, or a missing store (which gives 0), keeps the ad blocked.
        // Example: first init at 1000 with limit 3600 becomes available from curTime 4600.
        if(limitTimes > 0L){
            val firstInitTime = firstInitTimeStr!!.toLong()
            if(curTime - firstInitTime >= limitTimes){
                printLog("App Open Ad is available to init.")
                return true
            }
        }
        printLog("App Open Ad is not available yet. Please wait for the time limit to pass.")
        return false
    }



    fun fetchUnitIds(applicationInfo: PackageItemInfo, token: ThirdPartyTokens?, adType: AdType, unitIdKey:String):List<String> {
        // Returns an empty list when the info has no meta-data, even if the token cache holds IDs.
        val unitId = applicationInfo.metaData?.run {
            printLog("Initializing ${mediation} $adType Utils instance.")
            // fetch ad unit ID from cache objects
            var adUnitIds = token?.findAllAdUnitId(adType, mediation)?.toList() ?: emptyList()
            printLog(" $adType Ad Unit IDs from cache: $adUnitIds")

            // if cache is empty, use default unit ID from config
            if (adUnitIds.isEmpty()) {
                val unitIdsJson: String = getString(unitIdKey, "")
                printLog(" UNIT_ID from config file: $unitIdsJson")
                adUnitIds = if (unitIdsJson.isEmpty()) {
                    emptyList()
                } else {
                    // Example: "a, ,b" splits to a, blank, b and yields [a, b].
                    unitIdsJson.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                }
            }
            printLog(" Ad Unit IDs need to create object: $adUnitIds")
            adUnitIds
        }?:emptyList<String>()
        return unitId
    }

    /**
     * With a null map, a new object is built on every call and nothing is stored. Unlike
     * getOrCreateSafe, it takes no lock.
     */
    fun <T> getOrCreate(map: MutableMap<String, T>?, adUnitId: String, factory: (String) -> T): T {
        val utils = map?.get(adUnitId)
        return if (utils != null) {
            utils
        } else {
            val newUtils = factory(adUnitId)
            map?.set(adUnitId, newUtils)
            newUtils
        }
    }

    /**
     * The JvmName stops this member clashing on the JVM with the extension below, which compiles
     * to the same signature.
     */
    @JvmName("getOrCreateSafeIn")
    fun <T> getOrCreateSafe(map: MutableMap<String, T>, key: String, creator: () -> T): T =
        map.getOrCreateSafe(key, creator)

    inline fun <T> MutableMap<String, T>.getOrCreateSafe(
        key: String,
        creator: () -> T
    ): T{
        // The unlocked get serves the common hit. The second get under the map's lock stops two
        // threads from both running creator for one key. A stored null counts as absent.
        return get(key) ?: synchronized(this) {
            get(key) ?: creator().also { this[key] = it }
        }
    }




    // logs through the SDK core when it is available
    fun printLog(message: String) {
        if (AdapterUtil.sdkCore != null) {
            mdebug("$TAG -> $message")
        } else {
            // Without a core, output goes to stdout only while isDebug is true.
            lateinit var debugMsg: () -> Unit
            debugMsg = {
                if (isDebug) {
                    println("$TAG -> $message")
                }
            }
            debugMsg()
        }
    }
}
