/*
 * Calls share with an empty JSON object as the game does, opens the ShareActivity this starts, and
 * checks that three platforms are shown and five others are hidden.
 */
package com.ralledor.sdk.activity

import android.view.View
import com.m2.sdk.ChannelUtils
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.Screens.open
import com.ralledor.sdk.activity.Screens.shown
import com.ralledor.sdk.activity.Screens.startGame
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The share picker, opened as the game asks for a share. */
@RunWith(RobolectricTestRunner::class)
class ShareScreenTest {
    @Test
    fun offersTheConfiguredPlatforms() {
        startGame()
        ChannelUtils.share("{}")
        val screen = open(ShareActivity::class.java)
        shown(screen, R.id.view_parent, R.id.share_facebook, R.id.share_whatsapp, R.id.share_messenger, R.id.common_title, R.id.common_close)
        // These are checked as GONE, not only as not shown, so they also take no room in the
        // layout.
        listOf(R.id.share_vk, R.id.share_line, R.id.share_kakao, R.id.share_instagram, R.id.share_twitter)
            .forEach { assertEquals(View.GONE, screen.findViewById<View>(it).visibility) }
    }
}
