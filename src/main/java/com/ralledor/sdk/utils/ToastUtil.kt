/*
 * Shows toasts from any thread by launching onto the main dispatcher. String messages always use
 * the application context. Resource messages use the current activity, localized through
 * LanguageUtil, while it is alive; otherwise they use the application.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.content.res.Resources
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ToastUtil {

  private fun showMessage(resId: Int, duration: Int) {
    // Each call creates its own scope, which no lifecycle cancels.
    CoroutineScope(Dispatchers.Main).launch {
      try {
        if (AdapterUtil.isInitCurrentActivity) {
          val activity: Activity = AdapterUtil.getCurrentActivity()
          // A finishing or destroyed activity is not used as the context. The fallback reads the
          // string from the application, which skips the LanguageUtil wrapping.
          if (activity.isFinishing == false && !activity.isDestroyed) {
            val message = LanguageUtil.attachBaseContext(activity).getString(resId)

            Toast.makeText(activity, message, duration).show()
          } else {
            val message = AdapterUtil.getApplication()?.getString(resId)
            Toast.makeText(AdapterUtil.getApplication(), message, duration).show()
          }
        } else {
          val message = AdapterUtil.getApplication()?.getString(resId)

          Toast.makeText(AdapterUtil.getApplication(), message, duration).show()
        }
      } catch (e: Resources.NotFoundException) {
        e.printStackTrace()
      } catch (e: Exception) {
        e.printStackTrace()
      }

    }
  }

  fun showL(s: String) {
    CoroutineScope(Dispatchers.Main).launch {
      Toast.makeText(AdapterUtil.getApplication(), s, Toast.LENGTH_LONG).show()
    }
  }

  fun showS(s: String) {
    CoroutineScope(Dispatchers.Main).launch {
      Toast.makeText(AdapterUtil.getApplication(), s, Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * Resource ids can only be shown as long toasts, because showMessage is private.
   */
  fun showL(id: Int) {
    showMessage(id, Toast.LENGTH_LONG)
  }
}
