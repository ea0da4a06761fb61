/*
 * Lists the platforms the player can still bind and opens the connect page for the one tapped.
 * Each time the fragment starts, it asks the SDK core for every connectable platform, then on the
 * UI thread keeps only those PlatformFilter allows and those with an empty uuid, and sorts them in
 * descending platform order. If either filter leaves nothing, a toast appears and the host
 * activity's unableBindPlatform receives the same text. Otherwise refreshUI rebuilds one button
 * per platform inside the activity's unconnected_content layout, and each button hands its
 * platform to toConnectPage.
 */
package com.ralledor.sdk.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ralledor.core.entities.PlatformConnectionInfo
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.FragmentBindActivity
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.PlatformFilter
import com.ralledor.sdk.utils.ToastUtil

class BindFragment : BaseFragment() {

    /**
     * Assigned in onCreate by casting the host activity, which must be a FragmentBindActivity.
     */
    private lateinit var fragmentBindActivity: FragmentBindActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentBindActivity = activity as FragmentBindActivity
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bind_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Running in onStart refetches and rebuilds the list every time the fragment becomes
        // visible again.
        getAccountInfo()
    }

    private fun getAccountInfo() {
        // then fills this list and eventually reads it; on failure it stays empty, so the user
        // sees the no-available-platforms message.
        var userPlatformConnects: MutableList<PlatformConnectionInfo> = mutableListOf()
        // With no SDK core the promise is null, no callback runs, and the button area stays as
        // inflated.
        val promise = AdapterUtil.sdkCore?.fetchTotalConnectPlatforms()
        promise?.then {
                userPlatformConnects = (userPlatformConnects + it).toMutableList()
                mdebug("getUserPlatformConnects -> then -> ${userPlatformConnects.size} -> ${Thread.currentThread().name}")
            }
        promise?.otherwise {
            mdebug("getUserPlatformConnects -> otherwise -> ${it.message} -> ${Thread.currentThread().name}")
        }
        promise?.eventually {
            try {
                // isAdded is checked here and again inside the posted block, because the fragment
                // can detach between the two and getString would then throw.
                if (!isAdded) return@eventually

                fragmentBindActivity.runOnUiThread {
                    if (!isAdded) return@runOnUiThread

                    // 过滤掉不可用的 platform
                    userPlatformConnects = userPlatformConnects.filter {
                        PlatformFilter.filter(it.platform)
                    }.toMutableList()

                    if (userPlatformConnects.isEmpty()) {
                        val text = getString(R.string.connect_no_available)
                        ToastUtil.showL(text)
                        fragmentBindActivity.unableBindPlatform(text)
                        return@runOnUiThread
                    }

                    // 过滤掉已经绑定的 Platform
                    userPlatformConnects = userPlatformConnects.filter {
                        // An empty uuid marks a platform not yet bound to this player.
                        it.uuid.isEmpty()
                    }.toMutableList()

                    if (userPlatformConnects.isEmpty()) {
                        val text = getString(R.string.connect_no_need)
                        ToastUtil.showL(text)
                        fragmentBindActivity.unableBindPlatform(text)
                        return@runOnUiThread
                    }

                    // 按 platform 降序排列
                    userPlatformConnects = userPlatformConnects.sortedByDescending {
                        // Ordering follows RevealedPlatform's own comparison.
                        it.platform
                    }.toMutableList()

                    refreshUI(userPlatformConnects)
                }
            } catch (e: Exception) {
                mdebug("Exception in getAccountInfo: ${e.message}")
                // On an exception the activity is told binding is unavailable, with an empty
                // message.
                fragmentBindActivity.unableBindPlatform("")
            }
        }
    }

    private fun refreshUI(it: MutableList<PlatformConnectionInfo>) {

        // Found through the activity's window, which also contains this fragment's inflated
        // layout.
        val unconnectedContent: LinearLayout =
            fragmentBindActivity.findViewById(R.id.unconnected_content)

        // Cleared first so repeated onStart calls do not stack duplicate buttons.
        unconnectedContent.removeAllViews()

        it.forEach { it ->
            val bindPlatformButton = LayoutInflater.from(requireActivity())
                .inflate(R.layout.bind_platform_button, null)
            
            val sdkPlatformId = it.platform.platform
            // Example: a platform whose id is 3 gets the drawable named d_common_logo_3, while
            // DEVICE always uses d_float_icon.
            val floatDrawableId = if (RevealedPlatform.DEVICE == it.platform) "d_float_icon" else "d_common_logo_$sdkPlatformId"
            val drawableId = resources.getIdentifier(floatDrawableId, "drawable", fragmentBindActivity.packageName)
            val pButton = bindPlatformButton.findViewById<Button>(R.id.bind_platform_button)
            // getIdentifier returns 0 when no drawable has that name, and the button then keeps
            // its layout default background.
            if (drawableId != 0) {
                pButton.background = ContextCompat.getDrawable(fragmentBindActivity, drawableId)
            }

            // 渠道登录按钮是否展示
            if (!TextUtils.isEmpty(it.uuid)) return@forEach

            // Only buttons after the first get a left margin, since childCount counts buttons
            // already added in this pass.
            if (unconnectedContent.childCount >= 1) {
                val lp = pButton.layoutParams as LinearLayout.LayoutParams
                lp.leftMargin = fragmentBindActivity.resources.getDimension(R.dimen.dimen_16dp).toInt()
                pButton.layoutParams = lp
            }

            pButton.setOnClickListener { _ ->
                fragmentBindActivity.toConnectPage(it.platform)
            }

            // The filter is applied again here, so a button is added only for platforms
            // PlatformFilter accepts.
            if (PlatformFilter.filter(it.platform)) {
                unconnectedContent.addView(bindPlatformButton)
            }
        }
    }

}
