/*
 * Tests the engine's share call for a picture file. Before each test, config sets three platforms
 * on SdkApiServer and writes the picture to shot.png. shareOn then plays, subscribes to
 * shareFinished and sends the share call. It also checks that the picker shows exactly the
 * configured buttons before pressing one. Each test then finishes that platform's flow and checks
 * two things: the engine's onShareRespone, read through answer() from the index shareOn saved in
 * from, and the platform and success recorded in finished.
 */
package com.ralledor.sdk

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.m2.m2frame.GameStart
import com.m2.sdk.ChannelUtils
import com.ralledor.core.entities.SocialPlatform
import com.ralledor.sdk.Playing.play
import com.ralledor.sdk.Playing.screen
import com.ralledor.sdk.activity.LoginByVK
import com.ralledor.sdk.activity.ShareActivity
import com.ralledor.sdk.utils.AdapterUtil
import com.ralledor.stub.server.SdkApiServer
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDUser
import com.vk.stub.server.VkApiServer
import engine.GameEngine
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The engine's share of a picture: the platforms the config allows, each platform's way of sharing, and the answer. */
@RunWith(RobolectricTestRunner::class)
class ShareJobTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The bytes written to shot.png; the VK test compares the uploaded photo with them byte for
     * byte.
     */
    private val picture = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
    private lateinit var file: File
    /**
     * One entry of platform and success per shareFinished event. JUnit builds a new test instance
     * per test, so the list starts empty each time.
     */
    private val finished = mutableListOf<Pair<SocialPlatform, Boolean>>()
    /**
     * Count of engine messages before the share call, set in shareOn and used by answer() so only
     * later replies are read.
     */
    private var from = 0

    @Before
    fun config() {
        // Only these three platforms are listed, so shareOn expects their buttons visible and
        // share_line gone.
        SdkApiServer.socialPlatforms = listOf("facebook", "vk", "whatsapp")
        // The WhatsApp test expects the file to be offered as the content URI ending in
        // files/shot.png.
        file = File(app.filesDir, "shot.png").apply { writeBytes(picture) }
    }

    /** The engine's share call, the picker the SDK opens for it, and the press of one platform's button. */
    private fun shareOn(button: Int): ShareActivity {
        play()
        // backgroundEvents exists only once play() has run; the !! fails the test if it is still
        // null.
        AdapterUtil.backgroundEvents!!.shareFinished.then { finished.add(it.platform to it.isSuccess) }
        from = GameEngine.received().size
        // sharePlatform is left empty and the SDK opens the picker; imageName carries the file's
        // absolute path.
        ChannelUtils.share("{\"sharePlatform\":\"\",\"imageName\":\"${file.path}\"}")
        val picker = screen(ShareActivity::class.java)
        listOf(R.id.share_facebook, R.id.share_vk, R.id.share_whatsapp).forEach {
            assertEquals(View.VISIBLE, picker.findViewById<View>(it).visibility)
        }
        assertEquals(View.GONE, picker.findViewById<View>(R.id.share_line).visibility)
        picker.findViewById<View>(button).performClick()
        return picker
    }

    /**
     * Element 1 of the first onShareRespone after from is the JSON result text.
     */
    private fun answer(): String = GameStart.await(from, "onShareRespone", null)[1]

    @Test
    fun facebookSharesThePicture() {
        // Installing the Facebook package is the setup under which the Facebook button is expected
        // to reach ShareDialog.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.katana" })
        shareOn(R.id.share_facebook)
        val dialog = ShareDialog.lastShown
        assertEquals(1, (dialog.shown as SharePhotoContent).photos.size)
        // Completing the dialog with a post id must answer result 0 and record FACEBOOK as a
        // success.
        dialog.finishShare("post-1")
        assertEquals("{\"result\":\"0\"}", answer())
        assertEquals(listOf(SocialPlatform.FACEBOOK to true), finished)
    }

    @Test
    fun vkSignsInUploadsThePictureAndPostsIt() {
        // The VK API server runs locally, and vk.api.url is set to its address before the share
        // starts.
        val vk = VkApiServer.start()
        System.setProperty("vk.api.url", vk.url())
        val picker = shareOn(R.id.share_vk)
        // The picker starts the VK sign-in for a result. The test builds LoginByVK from that
        // intent, completes its auth, and hands the login's result back to the picker.
        val signIn = shadowOf(picker).nextStartedActivityForResult.intent
        val login = Robolectric.buildActivity(LoginByVK::class.java, signIn).setup().get()
        VKID.instance.finishAuth(AccessToken("vk-token", 77, VKIDUser("Ann", "Lee")))
        shadowOf(picker).receiveResult(signIn, shadowOf(login).resultCode, shadowOf(login).resultIntent)

        assertEquals("{\"result\":\"0\"}", answer())
        val post = vk.posts().single()
        // The post text is shown when the check fails; it must contain the /social/vk link.
        assertTrue(post.message, post.message.contains("/social/vk"))
        assertArrayEquals(picture, post.photos.single())
        assertEquals(listOf(SocialPlatform.VK to true), finished)
        vk.stop()
    }

    @Test
    fun whatsAppGetsThePictureThroughTheSystemShare() {
        val whatsApp = ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = whatsApp.packageName })
        shadowOf(app.packageManager).addActivityIfNotPresent(whatsApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(whatsApp, IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        shareOn(R.id.share_whatsapp)

        val sent = Playing.started("com.whatsapp")
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The stream is a content URI under the packageName.provider authority, not the file path
        // itself.
        assertEquals(Uri.parse("content://${app.packageName}.provider/files/shot.png"), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/social/whatsapp"))
        assertEquals("{\"result\":\"0\"}", answer())
        assertEquals(listOf(SocialPlatform.WHATSAPP to true), finished)
    }

    @Test
    fun closingThePickerAnswersAFailedShare() {
        // Closing the picker without a platform answers result -1 and records UNKNOWN as a
        // failure.
        shareOn(R.id.common_close)
        assertEquals("{\"result\":\"-1\"}", answer())
        assertEquals(listOf(SocialPlatform.UNKNOWN to false), finished)
    }
}
