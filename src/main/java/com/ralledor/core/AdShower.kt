/*
 * Resolves a requested ad type to a base64 string of the customer data built from unitId and
 * extensionParam, or rejects with an AdErrorReason. Rewarded ads need the player, role, server and
 * game role in SdkGlobals. App-open ads need a stored first-init time and enough elapsed seconds.
 * Every other type is rejected.
 */
package com.ralledor.core

import com.ralledor.core.entities.AdCustomerData
import com.ralledor.core.entities.AdType
import com.ralledor.core.network.RestfulHttpEngine
import com.ralledor.core.reasons.AdErrorReason
import com.ralledor.core.utils.Promise

class AdShower(
    httpEngine: RestfulHttpEngine
) : BaseApiClient(httpEngine) {

    companion object {
        /**
         * Each call settles one local result promise, except when the app-open branch returns a
         * separate, already-rejected promise early.
         */
        fun showAd(extensionParam: String,unitId: String,adType: AdType): Promise<String> {
            val result = Promise<String>()
            when(adType) {
                AdType.REWARDED->{
                    // Checks run in order and the first failing one wins. Its rejection goes to
                    // the otherwise handler, which rewraps the message as NeedMoreInfo.
                    when {
                        SdkGlobals.getPlayerId().isEmpty() -> Promise.rejectedPromise(
                            Throwable("Show AD failed for current player is empty")
                        )

                        SdkGlobals.getRoleId().isEmpty() -> Promise.rejectedPromise(
                            Throwable("Show AD failed for current role is empty")
                        )

                        SdkGlobals.getServerId().isEmpty() -> Promise.rejectedPromise(
                            Throwable("Show AD failed for current server id is empty")
                        )

                        SdkGlobals.gameRole == null -> Promise.rejectedPromise(
                            Throwable("Show AD failed for current game role is empty")
                        )

                        else -> Promise.resolvedPromise(Unit)
                    }.then {
                        val customerData = AdCustomerData(unitId,extensionParam).toString();
                        val base64: String = SdkGlobals.engine?.toolFunctions?.encodeBase64(customerData) ?: "";
                        // A null engine or tool functions also yields an empty string here, so it
                        // rejects.
                        if (base64.isEmpty()){
                            result.reject(
                                AdErrorReason("InternalError",
                                    "Show AD failed for encode base64 failed")
                            )
                        } else{
                            result.resolve(base64)
                        }
                    }.otherwise { throwable ->
                        result.reject(AdErrorReason("NeedMoreInfo",throwable.message
                            ?: " Player or role not login "))

                    }
                }
                AdType.APPOPEN->{
                    try {
                        // An empty stored value reads as 0. A value not above 0 returns straight
                        // out of showAd, not just the let block. A non-numeric value throws and
                        // ends in the InternalError catch.
                        val firstInitTime = (SdkGlobals.storageHelper.readValue("firstInitTime").let { stored -> if (stored.isEmpty()) 0L else stored.toLong() }).let { firstInitTime ->
                            if (firstInitTime > 0){
                                firstInitTime
                            } else{
                                return  Promise.rejectedPromise(AdErrorReason("SdkNotInitialized"," Please initialize the SDK first."))

                            }
                        }
                        val limitAccess = SdkGlobals.storageHelper.readValue("appOpenAdLimitTimes").let { stored -> if (stored.isEmpty()) 3600L else stored.toLong() }
                        val currentPlayerReached = TimeUtils.currentTimeSeconds() - firstInitTime
                        // Elapsed time must strictly exceed the limit. With first init at 1000 and
                        // a 3600 limit, a time of 4600 gives 3600 and is rejected, while 4601
                        // resolves.
                        if (  currentPlayerReached > limitAccess){
                            val customerData = AdCustomerData(unitId,extensionParam).toString();
                            // A null engine falls back to the literal NoValue and still resolves.
                            val base64: String = SdkGlobals.engine?.toolFunctions?.encodeBase64(customerData) ?: "NoValue"
                            result.resolve(base64)
                        }else{
                            result.reject(
                                AdErrorReason("LimitAccess",
                                    "The scheduled display time has not arrived. currentStepTimestamp:$currentPlayerReached ($limitAccess)")
                            )
                        }

                    }catch (e:Exception){
                        result.reject(
                            AdErrorReason("InternalError",
                                "Show AD failed for $e")
                        )
                    }
                }
                else -> {
                    // Only REWARDED and APPOPEN have a success path.
                    result.reject(AdErrorReason("DontSupportAdType"," Don't support $adType ad") )
                }
            }
            return result
        }
    }
}
