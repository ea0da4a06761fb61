package com.m2.motutracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.m2.m2frame.GameStart;
import com.m2.m2frame.TestMainAppBaseData;
import com.m2.motutracking.stub.server.TrackingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A build whose manifest gives the ad key but no game id or channel id: the app still starts, and its ad tracking runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdTrackingWithoutGameIdTest.Build.class)
public class AdTrackingWithoutGameIdTest {
    /** Such a build's application: the two entries are gone from its meta-data when it starts. */
    public static class Build extends TestMainAppBaseData {
        @Override
        public void onCreate() {
            Bundle metaData = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData;
            metaData.remove("M2SDK_GAME_ID");
            metaData.remove("CHANNEL_ID");
            super.onCreate();
        }
    }

    @Test
    public void theStartIsTracked() throws Exception {
        GameStart.start();
        TrackingServer server = GameStart.tracking();
        GameStart.idleUntil(() -> AdTrackingJobTest.body(server, "/ad/receive/activate") != null, "the activate post");
        assertEquals("showbiz-ad", AdTrackingJobTest.body(server, "/ad/receive/activate").getString("app_key"));
    }
}
