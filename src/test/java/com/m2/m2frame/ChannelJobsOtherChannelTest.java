package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.GameEngine;

/** A build for another platform than Google Play: the main channel, and its replies to the game. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsOtherChannelTest {
    @Test
    public void anotherPlatformGetsTheMainChannelWhichAnswersBackKeyLogoutAndDeviceName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("PLATFORM_ID", "2");
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Tablet of Mia");
        AppActivity activity = GameStart.start().get();
        assertEquals(MainChannelBase.class, ChannelAndroid.sharePlatform().getClass());
        assertEquals("2", GameEngine.last("nativeSetPlatform")[1]);

        // Before init the back key gets no reply.
        int from = GameEngine.received().size();
        activity.onBackPressed();
        GameStart.idle();
        assertEquals(from, GameEngine.received().size());

        // After init logout sends nothing back; the device name is the device's.
        GameStart.init();
        from = GameEngine.received().size();
        ChannelUtils.logout("");
        assertEquals("Tablet of Mia", GameStart.extenInter("deviceName", "")[2]);
        assertEquals(from + 1, GameEngine.received().size());
    }
}
