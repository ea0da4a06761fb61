/*
 * Shows the signed-in player's account, the sign-in platforms they have or could link, and support
 * and social links taken from the remote game config. Each resume calls reload, which starts
 * getAccountInfo's asynchronous fetch of platform connections. When the promise settles, the list
 * is filtered, sorted and grouped into connectInfoList, then loadData rebuilds the binding rows
 * and initViews fills the header and service sections. onCreate only sets the layout and title
 * bar, so all data-driven views are rebuilt on every resume. A successful link from a row finishes
 * the activity.
 */
package com.ralledor.sdk.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton

import com.ralledor.core.entities.ConnectPlatform
import com.ralledor.core.entities.PlatformConnectionInfo
import com.ralledor.core.entities.RevealedPlatform
import com.ralledor.core.logging.mdebug
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.R
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.sdk.utils.ImageUtil
import com.ralledor.sdk.utils.PlatformFilter
import com.ralledor.sdk.utils.WebUtils
import com.ralledor.sdk.view.IconFontTextView

class UserCenterActivity : BaseActivity() {
    /**
     * Grouped list that loadData renders; it is replaced only when the filtered fetch result is
     * non-empty, so an empty result leaves the previous rows in place.
     */
    private var connectInfoList: List<PlatformConnectionInfo> = ArrayList()

    private fun getAccountInfo() {
        // Local accumulator shared by the then and eventually lambdas; += on a read-only List
        // builds a new list and reassigns this var.
        var list: List<PlatformConnectionInfo> = ArrayList()

        // If the core is unavailable the promise is null, no callback runs, and the screen keeps
        // only what onCreate set up.
        val promise = AdapterUtil.getSdkCore()?.fetchTotalConnectPlatforms()

        promise?.then {
            list += it
            mdebug("getUserPlatformConnects -> then -> ${list.size} -> ${Thread.currentThread().name}")
        }

        // A failed fetch is only logged here, leaving list empty.
        promise?.otherwise { throwable ->
            mdebug("getUserPlatformConnects -> otherwise -> ${throwable.message} -> ${Thread.currentThread().name}")
        }
        // Reads the list that then filled in. If nothing was added, the filter leaves it empty and
        // the early return below skips loadData after running initViews, so the bindings on screen
        // stay as they were.
        promise?.eventually {

            list = list.filter { PlatformFilter.filter(it.platform) }

            if (list.isEmpty()) {
                initViews()
                return@eventually
            }

            // Sorting first fixes the group order, because groupBy keeps keys in first-seen order.
            list = list.sortedByDescending { it.platform }

            // 分组，同组条目中将已经连接的账号排至前面
            val groupedByType = list.groupBy { it.platform }
            val allGrouped = ArrayList<PlatformConnectionInfo>()
            groupedByType.values.forEach {
                // A non-empty uuid marks a linked account, the same test loadData uses. partition
                // keeps the original order in each half, so a group [A unlinked, A linked] becomes
                // [A linked, A unlinked].
                val (connected, unconnected) = it.partition {
                    it.uuid.length > 0
                }
                allGrouped.addAll(connected + unconnected)
            }

            list = allGrouped
            connectInfoList = list
            // Rows are rebuilt before the header and service sections are refreshed.
            loadData()

            initViews()
        }
    }


    private fun initViews() {
        this@UserCenterActivity.apply {
            // initViews re-reads the core each time and silently does nothing if it is missing.
            val sdkCore = AdapterUtil.getSdkCore() ?: return

            sdkCore.currentPlayer?.let { player ->

                val accountType = when (player.platform) {
                    // Device-based (guest) accounts get the localized guest label; any other
                    // platform shows its enum name.
                    RevealedPlatform.DEVICE -> getString(R.string.common_guest)
                    else -> player.platform.name
                }

                var nickname = player.getShowPlayerName()

                // An empty display name falls back to the account-type label, so the account line
                // is never blank.
                if (nickname.isEmpty()) {
                    nickname = accountType
                }
                findViewById<TextView>(R.id.tvAccountType)?.text = accountType
                findViewById<TextView>(R.id.tvAccount)?.text = nickname
            }

            sdkCore.remoteGameConfig?.let { config ->

                val socialMedia = config.socialMedia
                // The email line is filled and made clickable only when an address is configured.
                if (socialMedia.customerEmail.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvCustomerServiceEmail)?.apply {
                        text = socialMedia.customerEmail
                        setOnClickListener {
                            try {
                                // Uses ACTION_SENDTO with a mailto URI so the address is handed to
                                // a mail app; any exception from startActivity, such as no app
                                // handling the intent, is caught and ignored.
                                val intent =
                                    Intent(Intent.ACTION_SENDTO).apply {
                                        data = Uri.parse("mailto:${socialMedia.customerEmail}")
                                    }
                                startActivity(intent)
                            } catch (e: Exception) {
                            }
                        }
                    }

                }
                findViewById<AppCompatButton>(R.id.tvCustomerServiceOnline)?.setOnClickListener {
                    NovaKit.showCustomerService()
                }

                findViewById<LinearLayout>(R.id.rvSocialMedia).apply {
                    // Cleared first because initViews runs on every resume; without this the icons
                    // would be added again each time.
                    removeAllViews()
                    socialMedia.socialMediaList.forEach {
                        val item = LayoutInflater.from(this@UserCenterActivity)
                            .inflate(R.layout.item_social_media, this, false)

                        // The platform string must match one of these lower-case keys exactly; any
                        // other value yields null and that entry is not shown.
                        val drawable = when (it.platform) {
                            "discord" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_discord
                            )

                            "facebook" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_facebook
                            )

                            "kakao" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_kakao
                            )
                            "instagram" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_instagram
                            )

                            "line" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_line
                            )
                            "vk" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_vk
                            )

                            "x" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_x
                            )
                            "twitch" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_twitch
                            )
                            "tiktok" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_tiktok
                            )

                            "reddit" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_reddit
                            )
                            "youtube" -> AppCompatResources.getDrawable(
                                item.context,
                                R.drawable.social_media_youtube
                            )
                            else -> null
                        }

                        if (drawable != null) {
                            item.findViewById<ImageView>(R.id.ivIcon)
                                .apply {
                                    // Within this apply the receiver is the ImageView, but addView
                                    // below resolves to the enclosing LinearLayout, and it in the
                                    // click lambda is the social media entry, since the inner
                                    // lambda names its own parameter _.
                                    setBackground(drawable)
                                    item.findViewById<TextView>(R.id.btnNextWeb)
                                        .setOnClickListener { _ ->
                                            WebUtils.openBrowser(this@UserCenterActivity, it.link)
                                        }
                                    addView(item)
                                }
                        }

                    }
                }
                findViewById<TextView>(R.id.btnOfficeSiteBonus)?.apply {
                    // The bonus label needs both the bonus flag and a non-empty website URL.
                    visibility = if (socialMedia.officialWebsiteBonus && socialMedia.officialWebsite.run { length > 0 }) View.VISIBLE else View.GONE
                }

                findViewById<TextView?>(R.id.btnOfficeSite)?.apply {
                    // Visibility depends only on the website URL being non-empty; the click
                    // listener is attached in either case.
                    visibility = if (socialMedia.officialWebsite.run { length > 0 }) View.VISIBLE else View.GONE
                    setOnClickListener {
                        sdkCore.showOfficial()
                    }
                }


                val layoutOrderDetails = findViewById<LinearLayout>(R.id.layoutOrderDetails)
                // The order-details URL is checked after placeholder substitution, and the whole
                // section is hidden when the result is empty.
                if (sdkCore.replacePlaceholders(config.orderDetailsUrl)
                        .isEmpty()
                ) {
                    layoutOrderDetails?.visibility = View.GONE
                } else {
                    layoutOrderDetails?.visibility = View.VISIBLE
                    findViewById<AppCompatButton>(R.id.btOrderDetails)?.setOnClickListener {
                        // The core is fetched again at click time rather than reusing the captured
                        // one.
                        AdapterUtil.getSdkCore()?.showOrderDetails()
                    }
                }

            }
        }
    }


    private fun loadData() {

        val rvAccountBindings = findViewById<LinearLayout>(R.id.rvAccountBindings)
        // Cleared so that repeated resumes replace the rows instead of stacking them.
        rvAccountBindings?.removeAllViews()

        connectInfoList.forEach {
            val item = LayoutInflater.from(this)
                .inflate(R.layout.item_account_binding, rvAccountBindings, false)
            item.findViewById<TextView>(R.id.tvType)?.apply {
                // The platform's icon comes from ImageUtil and is set as the type label's
                // background.
                background = ImageUtil.getDrawable(item.context, it.platform)
            }
            val tvInfo = item.findViewById<TextView>(R.id.tvInfo)
            val btnNext = item.findViewById<Button>(R.id.btnNext)
            if (it.uuid.run { length > 0 }) {
                // 已绑定
                tvInfo?.text = it.nickname
                // A linked platform shows the account nickname and a disabled linked button.
                btnNext?.text = getString(R.string.user_center_link_account_linked)
                btnNext?.isEnabled = false
            } else {
                // 未绑定
                tvInfo?.text = it.platform.name
                btnNext?.text = getString(R.string.connect)
                // allowed is null when the core or its config is missing; then the button keeps
                // its layout default and gets no listener.
                val allowed = AdapterUtil.getSdkCore()?.remoteGameConfig?.run {
                    personalCenterLinkAccountAllowed
                }
                if (allowed == true) {
                    btnNext?.isEnabled = true
                    btnNext?.setOnClickListener { view ->
                        mdebug("bind ${it.platform}")
                        NovaKit.connectAccount(
                            this@UserCenterActivity,
                            ConnectPlatform.getEnumByValue(it.platform.platform, ConnectPlatform.ALL)
                        )
                            .then { _ ->
                                mdebug("bind ${it.platform} success")
                                // On success the activity closes, so the updated bindings appear
                                // the next time it is opened.
                                finish()
                            }
                            .otherwise { _ ->
                                mdebug("bind ${it.platform} failed")
                            }
                    }
                } else if (allowed == false) {
                    btnNext?.isEnabled = false
                }

            }

            rvAccountBindings.addView(item)
        }
    }

    private fun reload() {
        getAccountInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)

        findViewById<IconFontTextView>(R.id.common_back)?.apply {
            // INVISIBLE rather than GONE keeps the back icon's space, so the title bar layout
            // stays the same.
            visibility = View.INVISIBLE
        }

        findViewById<IconFontTextView>(R.id.common_close)?.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.common_title)?.apply {
            text = getString(R.string.user_center_title)
        }


    }

    override fun onResume() {
        super.onResume()
        // Refreshing here, not in onCreate, re-fetches the connections whenever the user comes
        // back, for example from a connect flow or the mail app.
        reload()
    }

}
