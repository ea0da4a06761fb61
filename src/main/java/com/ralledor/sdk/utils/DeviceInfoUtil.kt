/*
 * Supplies a persistent player device id and copies advertising, analytics and app-instance ids
 * into the SDK core's persistent storage. getDeviceId returns a stored id if there is one.
 * Otherwise it falls back in turn to PackageSettings.adID, the Android ID and a random UUID, then
 * saves the result. getDeviceInfo sets adID only inside an asynchronous callback, so an earlier
 * getDeviceId call can find it empty and move on.
 */
package com.ralledor.sdk.utils

import android.content.Context
import android.provider.Settings
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.service.FirebaseSdkService
import com.ralledor.sdk.utils.other.AdjustUtil
import java.util.UUID

class DeviceInfoUtil {
    companion object {

        /**
         * 获取Android Id
         */
        private fun getAndroidId(context: Context):String{
            var androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            return androidId
        }

        /**
         * 获取PlayerDeviceId
         */
        fun getDeviceId():String{
            // The chain reaches shared preferences only when mmkvDefault is null or its lookup
            // yields null.
            var deviceId = NovaApplication.mmkvDefault?.decodeString("PlayerDeviceId", "")
                ?: NovaApplication.getApplication()?.getSharedPreferences(Constant.ANDROID_SHARED_DEFAULT_FILE_NAME, Context.MODE_PRIVATE)?.getString("PlayerDeviceId", "")
                ?: ""
            // Once an id is saved, later calls return it unchanged.
            if (deviceId.isNotEmpty()) return deviceId
            // 如果deviceId为空，使用adid
            if (deviceId.isEmpty()) {
                deviceId = PackageSettings.adID
                mdebug("deviceId -> adId -> $deviceId")
            }
            // 如果deviceId为空，使用androidId
            try {
                if (deviceId.isEmpty()){
                    NovaApplication.getApplication()?.let { context ->
                        val androidId = getAndroidId(context)
                        // A blank Android ID and this one fixed value are skipped, leaving the
                        // UUID step to supply the id.
                        if (androidId.isNotBlank() && androidId != "9774d56d682e549c"){
                            deviceId = androidId
                            mdebug("deviceId -> Android id -> $androidId")
                        }
                    }
                }
            }catch (error: IllegalStateException){
                error.printStackTrace()
            }
            // 如果deviceId为空，使用uuid
            if (deviceId.isEmpty()){
                deviceId = UUID.randomUUID().toString()
                mdebug("deviceId -> uuid -> $deviceId")
            }
            // The id is written to the same store it is read from: MMKV when present, otherwise
            // preferences. commit writes synchronously.
            if (NovaApplication.mmkvDefault != null) {
                NovaApplication.mmkvDefault?.encode("PlayerDeviceId", deviceId)
            }else{
                NovaApplication.getApplication()?.getSharedPreferences(Constant.ANDROID_SHARED_DEFAULT_FILE_NAME, Context.MODE_PRIVATE)?.edit()?.apply {
                    putString("PlayerDeviceId", deviceId)
                    commit()
                }
            }
            return deviceId
        }

        /**
         * 获取adjust设备信息（adid，gpsodid），保存到persistentStorage
         */
        fun getDeviceInfo() {
            try {
                // The adid arrives in a callback, possibly after this method returns. It is stored
                // under two keys and added as the external_id global callback parameter.
                Adjust.getAdid { adid ->
                    mdebug("Adjust attribution changed, adid: $adid")
                    if (adid.isNotEmpty()) {
                        val sdkCore =  AdapterUtil.getSdkCore()
                        sdkCore?.engine?.persistentStorage?.set("adjustAdid", adid)
                        sdkCore?.engine?.persistentStorage?.set("external_id", adid)
                        AdjustUtil.addGlobalCallbackParameter("external_id", adid)
                    }
                }

                // The Google ad id and Firebase instance id are requested only once an application
                // exists, since the ad id lookup is handed that application.
                if (AdapterUtil.isInitApplication()) {
                    Adjust.getGoogleAdId(AdapterUtil.getApplication()) { gpsAdid ->
                        if (gpsAdid != null) {
                            mdebug("Adjust attribution changed, gpsAdId: $gpsAdid")
                            // Only a non-empty id other than the all-zero one is kept, both in
                            // PackageSettings.adID and in storage.
                            if (gpsAdid.isNotEmpty() && gpsAdid != "00000000-0000-0000-0000-000000000000"){
                                PackageSettings.adID = gpsAdid
                                val sdkCore =  AdapterUtil.getSdkCore()
                                sdkCore?.engine?.persistentStorage?.set("adjustGPSAdid", gpsAdid)
                            }
                        }
                    }

                    if (FirebaseSdkService.isGooglePlayAvailable()) {
                        // 获取firebase外部id
                        val firebase = Firebase
                        // The app instance id is requested only when Google Play is available, and
                        // it is stored only if the task yields a non-empty value.
                        firebase.analytics.appInstanceId.addOnCompleteListener { task ->
                            if (task.result != null) {
                                // Firebase 外部用户 ID
                                if (task.result != null && task.result.isNotEmpty()) {
                                    val appInstanceId = task.result
                                    val sdkCore =  AdapterUtil.getSdkCore()
                                    sdkCore?.engine?.persistentStorage?.set("appInstanceId", appInstanceId)
                                }
                            }
                        }
                    }
                }

                // The TDAnalytics distinct id is read synchronously and stored at once. Any
                // exception thrown in this method is printed and swallowed.
                AdapterUtil.getSdkCore()?.engine?.persistentStorage?.set("tdDistinctId", TDAnalytics.getDistinctId())
            } catch (error: Exception) {
                error.printStackTrace()
            }
        }
    }


}
