/*
 * Requests the camera permission through NovaKit from the game activity, waits for
 * PermissionActivity to start, and checks that its dialog shows a title, content, and agree and
 * cancel buttons.
 */
package com.ralledor.sdk.activity

import android.Manifest
import com.ralledor.sdk.NovaKit
import com.ralledor.sdk.R
import com.ralledor.sdk.activity.Screens.dialog
import com.ralledor.sdk.activity.Screens.open
import com.ralledor.sdk.activity.Screens.shown
import com.ralledor.sdk.activity.Screens.startGame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The permission request screen, opened as the game asks for a permission. */
@RunWith(RobolectricTestRunner::class)
class PermissionScreenTest {
    @Test
    fun explainsThePermissionBeforeAsking() {
        val game = startGame()
        NovaKit.requestPermission(game, arrayOf(Manifest.permission.CAMERA))
        open(PermissionActivity::class.java)
        // The dialog is found through its title view, then the four views are checked inside that
        // dialog.
        shown(dialog(R.id.permission_title), R.id.permission_title, R.id.permission_content, R.id.permission_agree, R.id.permission_cancel)
    }
}
