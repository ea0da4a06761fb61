/*
 * Wraps Firebase Analytics, Crashlytics and Messaging, plus the Google advertising ID, behind one
 * singleton. Every other public call first asks isGooglePlayAvailable, so no Google API is touched
 * before the application is registered with AdapterUtil, or when Play services report anything but
 * success. Event calls build a Bundle and pass it to the lazily created FirebaseAnalytics
 * instance, while consent goes through the default Firebase.analytics instance. The ad ID lookup
 * and the FCM token fetch run asynchronously and write their results into PackageSettings or
 * TDAnalytics later. Failures are caught and printed, not thrown.
 */
package com.ralledor.sdk.service

import android.content.Context
import android.os.Bundle
import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.ralledor.core.logging.mdebug
import com.ralledor.core.logging.mwarning
import com.ralledor.sdk.entity.PackageSettings
import com.ralledor.sdk.utils.AdapterUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * FirebaseSDK工具类
 */
object FirebaseSdkService {
  private const val TAG = "FirebaseSdk"
  
  /**
   * Runs block only when isGooglePlayAvailable returns true; otherwise the block is skipped with
   * no signal to the caller.
   */
  private fun safeCallIfGooglePlayAvailable(block: () -> Unit) {
    if (isGooglePlayAvailable()) {
      block()
    }
  }
  
  /**
   * 使用协程方式获取广告ID
   */
  fun getAdIDbyCoroutine(context: Context) {

    if (!isGooglePlayAvailable()) {
      return
    }

    // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on the IO
    // dispatcher; this method returns before adID is written, so an immediate read of
    // PackageSettings.adID may still see the old value.
    CoroutineScope(Dispatchers.IO).launch {
      val info: AdvertisingIdClient.Info

      try {
        info = AdvertisingIdClient.getAdvertisingIdInfo(context)

        Log.d(TAG, "FirebaseSdk -> info.isLimitAdTrackingEnabled:${info.isLimitAdTrackingEnabled} info.id:${info.id}")

        // The id is stored only when limit-ad-tracking is off and it differs from the excluded
        // constant; otherwise the previous adID is kept.
        if (!info.isLimitAdTrackingEnabled && info.id != "00000000-0000-0000-0000-000000000000")
          info.id?.let { PackageSettings.adID = it }
      } catch (e: Exception) {
        // A failed lookup is only logged and leaves PackageSettings.adID unchanged.
        Log.d(TAG, "FirebaseSdk -> info.error. ${e.message}")
        e.printStackTrace()
      }
    }
  }

  // 仅在应用已初始化时创建 FirebaseAnalytics 实例
  private val firebaseAnalytics: FirebaseAnalytics? by lazy {
    // lazy evaluates this once, on first access; if the application is not registered yet, the
    // null is kept, and logEvent, logRevenue and setUserId skip their Analytics call for the rest
    // of the process.
    if (AdapterUtil.isInitApplication()) {
      FirebaseAnalytics.getInstance(AdapterUtil.getApplication())
    } else null
  }

  fun getPushToken() {

    try {
      // 获取 Firebase Cloud Messaging 令牌
      if (isGooglePlayAvailable()) {
        // The listener runs later, when the task completes; only a successful, non-null token is
        // written, under the same fcm_token key that onNewToken sets, but it is not passed to
        // Adjust.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
          if (!task.isSuccessful) {
            Log.d(TAG, "Fetching FCM registration token failed. Error message:" + task.exception?.message);
            return@addOnCompleteListener
          }

          // Get new FCM registration token
          val token = task.result ?: return@addOnCompleteListener

          Log.d(TAG, "FirebaseMessaging -> trackLogin() -> token: $token")
          val obj = JSONObject()
          obj.put("fcm_token", token)
          TDAnalytics.userSet(obj)
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  // 检查 Google Play 服务是否可用
  fun isGooglePlayAvailable(): Boolean {
    try {
      // Without a registered application there is no Context to query, so false comes back without
      // calling Play services.
      return if (!AdapterUtil.isInitApplication()) {
        false
      } else {
        val result = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(AdapterUtil.getApplication())
        // Any status other than SUCCESS, such as a missing or outdated Play services install,
        // counts as unavailable.
        result == ConnectionResult.SUCCESS
      }
    } catch (e: Exception) {
      Log.e(TAG, "FirebaseSdk -> isGooglePlayAvailable() -> $e")
      e.printStackTrace()
    }
    // Reached only when the check threw; that case is treated as unavailable.
    return false
  }

  // 记录异常
  fun logCrash(error: String) {
    if (isGooglePlayAvailable()) {
      try {
        Firebase.crashlytics.log(error)
      } catch (ex: Exception) {
        ex.printStackTrace()
      }
    }
  }

  // 自定义事件上报
  fun logEvent(name: String, params: Map<String, Any>?) {
    if (isGooglePlayAvailable()) {
      try {
        mdebug("Firebase 准备上报事件：" + name)
        val bundle = Bundle()
        params?.let {
          for (param in params) {
            // Only the seven listed types are copied; anything else, including Short, Byte or
            // collections, is dropped with a warning while the event is still sent, e.g.
            // mapOf("level" to 3, "tags" to listOf("a")) sends level=3 only.
            when (val value = param.value) {
              is String -> bundle.putString(param.key, value)
              is Boolean -> bundle.putBoolean(param.key, value)
              is Int -> bundle.putInt(param.key, value)
              is Long -> bundle.putLong(param.key, value)
              is Char -> bundle.putChar(param.key, value)
              is Float -> bundle.putFloat(param.key, value)
              is Double -> bundle.putDouble(param.key, value)
              else -> mwarning(
                "LogEvent",
                "向Firebase上报" + name + "时，键(" + param.key + ")对应的值(value)不是基础数据类型，上报时将被舍弃"
              )
            }
          }
        }
        firebaseAnalytics?.logEvent(name, bundle)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  // 登录上报
  fun logLoginEvent(platform: String) {
    if (isGooglePlayAvailable()) {
      try {
        // logEvent repeats the availability check and catches its own errors; this sends a "login"
        // event with the platform under "method".
        logEvent("login", mapOf("method" to platform))
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  // Firebase 收入上报
  // @param price 充值金额
  // @param currency 充值货币类型 USD EUR CNY
  // @param orderId 订单ID
  fun logRevenue(price: Double, currency: String, orderId: String) {
    if (isGooglePlayAvailable()) {
      mdebug("Firebase 准备上报收入事件 $price $currency")
      try {
        val bundle = Bundle()
        // Uses Firebase's predefined purchase event and parameter keys, so the amount is sent as
        // value, alongside the currency code and order ID.
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  // 设置用户同意状态
  fun setConsent(adStorage: Boolean, analyticsStorage: Boolean, adUserData: Boolean, adPersonalization: Boolean) {
    if (isGooglePlayAvailable()) {
      try {
        // Uses the default Firebase.analytics instance rather than the lazy field, so consent
        // applies even when that field is null; each true maps to GRANTED and each false to
        // DENIED.
        Firebase.analytics.setConsent(
          mapOf(
            ConsentType.AD_STORAGE to
                (if (adStorage) ConsentStatus.GRANTED else ConsentStatus.DENIED),
            ConsentType.ANALYTICS_STORAGE to
                (if (analyticsStorage) ConsentStatus.GRANTED else ConsentStatus.DENIED),
            ConsentType.AD_USER_DATA to
                (if (adUserData) ConsentStatus.GRANTED else ConsentStatus.DENIED),
            ConsentType.AD_PERSONALIZATION to
                (if (adPersonalization) ConsentStatus.GRANTED else ConsentStatus.DENIED),
          )
        )
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  // 利用 Firebase 关联用户ID
  fun setUserId() {
    if (isGooglePlayAvailable()) {
      try {
        // Nothing is set when the SDK core, its current player or the lazy Analytics instance is
        // null.
        AdapterUtil.getSdkCore()?.currentPlayer?.let { currentPlayer ->
          firebaseAnalytics?.setUserId(currentPlayer.playerId)
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}
