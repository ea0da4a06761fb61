/*
 * Static Android helpers for an activity's window and device state: navigation bar detection and
 * height, a blocking progress dialog, hiding the soft keyboard, checking whether a package is
 * installed, and fetching the current activity. Navigation bar height depends on the private
 * device check, which combines the system resource config with an emulator property read by
 * reflection. Runtime visibility is judged separately from window flags plus inset fields read by
 * reflection from the decor view.
 */
package com.ralledor.sdk.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import com.ralledor.sdk.R

class ActivityUtil{

    companion object {

        /**
         * 判断设备是否有虚拟导航栏（qemu.hw.mainkeys 优先于系统配置）
         */
        private fun checkDeviceHasNavigationBar(context: Context): Boolean {
            val res = context.resources
            val resourceId =
                res.getIdentifier("config_showNavigationBar", "bool", "android")
            var hasNav = false
            // getIdentifier returns 0 when the resource is absent, so hasNav then stays false
            // unless the property overrides it.
            if (resourceId > 0) {
                hasNav = res.getBoolean(resourceId)
            }
            try {
                val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val m = systemPropertiesClass.getMethod("get", String::class.java)
                // The property overrides the resource config: "1" forces false and "0" forces
                // true. Any other value keeps the config result, and so does any reflection
                // failure, which the catch below swallows.
                val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
                if ("1" == navBarOverride) {
                    hasNav = false
                } else if ("0" == navBarOverride) {
                    hasNav = true
                }
            } catch (ignore: Exception) {
            }

            return hasNav
        }

        /**
         * 检测某个应用是否安装
         *
         * @param context 上下文
         * @param pkgName 指定包名
         */
        fun checkAppInstalled(context: Context, pkgName: String): Boolean {
            var packageInfo: PackageInfo? = null
            try {
                // A missing package throws NameNotFoundException instead of returning null, so the
                // catch is what produces false.
                packageInfo = context.packageManager.getPackageInfo(pkgName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return packageInfo != null
        }

        fun createAndShowWaitDialog(activity: Activity): Dialog? {
            // Returns null rather than showing on an activity that is going away, so callers must
            // handle null and must dismiss the returned dialog themselves.
            if (activity.isRestricted || activity.isFinishing) {
                return null
            }
            val progressDialog = Dialog(activity, R.style.progress_dialog)
            val view = ProgressBar(activity)
            progressDialog.setContentView(view)
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
            // Returning true consumes only the back key, so together with setCancelable(false) the
            // user cannot dismiss the dialog; other keys are passed on.
            progressDialog.setOnKeyListener { dialog, keyCode, key ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
            progressDialog.show()

            return progressDialog
        }

        /**
         * 判断Window是否有虚拟导航键
         */
        fun isNavigationBarVisible(window: Window): Boolean {
            val sysVis = BooleanArray(2)
            sysVis[0] = false
            sysVis[1] = false
            val attrs = window.attributes
            sysVis[0] = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 1024
            val vis = attrs.systemUiVisibility or window.decorView.windowSystemUiVisibility
            // True only if the hide-navigation flag is clear and the window draws system bar
            // backgrounds.
            sysVis[1] = vis and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0 && attrs.flags and WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS != 0

            var bottomN: Int
            var rightN: Int
            var leftN: Int
            val mDecorView = window.decorView
            val decorViewClass = mDecorView.javaClass

            try {
                // Each inset is read from a private decor view field by reflection; if the field
                // is missing or inaccessible, that inset is taken as 0.
                val field = decorViewClass.getDeclaredField("mLastBottomInset")
                field.isAccessible = true
                bottomN = field.getInt(mDecorView)
            } catch (e: Exception) {
                e.printStackTrace()
                bottomN = 0
            }

            try {
                val field = decorViewClass.getDeclaredField("mLastRightInset")
                field.isAccessible = true
                rightN = field.getInt(mDecorView)
            } catch (e: Exception) {
                e.printStackTrace()
                rightN = 0
            }

            try {
                val field = decorViewClass.getDeclaredField("mLastLeftInset")
                field.isAccessible = true
                leftN = field.getInt(mDecorView)
            } catch (e: Exception) {
                e.printStackTrace()
                leftN = 0
            }

            // Handles a bar on the side, as in landscape. For example, bottom 0 and right 126
            // gives bottomN 126; the right inset is checked before the left.
            if (bottomN == 0 && rightN > 0) {
                bottomN = rightN
            } else if (bottomN == 0 && leftN > 0) {
                bottomN = leftN
            }
            // The flag check alone is not enough; a positive inset must also confirm the bar
            // occupies space.
            sysVis[1] = sysVis[1] && bottomN > 0
            return sysVis[1]
        }

        /**
         * 隐藏键盘
         */
        fun hideSoftKeyboard(context: Activity) {
            // With no focused view there is no window token, so nothing is hidden. HIDE_NOT_ALWAYS
            // leaves the keyboard up if the user opened it explicitly.
            val view = context.currentFocus
            if (view != null) {
                val inputManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(
                    view.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
        }

        /**
         * 获取当前activity
         */
        fun getCurrentActivity(): Activity {
            return AdapterUtil.getCurrentActivity()
        }
        /**
         * The JvmName keeps this getter from clashing with getCurrentActivity() on the JVM.
         */
        val currentActivity: Activity @JvmName("currentActivity") get() = getCurrentActivity()

        /**
         * 获取底部导航高度
         */
        fun getNavigationBarHeight(context: Context): Int {
            // Returns the system dimension whether or not the bar is currently shown. It returns 0
            // when the device check says there is no bar or the dimension resource is missing.
            if (checkDeviceHasNavigationBar(context)) {
                val res = context.resources
                val resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android")
                return if (resourceId > 0) {
                    res.getDimensionPixelSize(resourceId)
                } else {
                    0
                }
            }
            return 0
        }
    }
}
