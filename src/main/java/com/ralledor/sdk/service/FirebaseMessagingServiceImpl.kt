/*
 * Receives each refreshed FCM registration token, logs it, and forwards it both as the fcm_token
 * user property in TDAnalytics and as the push token in Adjust.
 */
package com.ralledor.sdk.service

import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessagingService
import com.ralledor.core.logging.mdebug
import org.json.JSONObject

/**
 * FCM服务
 */
open class FirebaseMessagingServiceImpl : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    mdebug("MyFirebaseMessagingService -> onNewToken -> token: $token")
    val obj = JSONObject()
    obj.put("fcm_token", token)
    TDAnalytics.userSet(obj)
    Adjust.setPushToken(token, applicationContext)
  }
}
