package com.ralledor.sdk;

import static org.junit.Assert.assertEquals;

import com.m2.m2frame.GameStart;
import com.m2.m2frame.TestMainAppBaseData;
import com.ralledor.stub.server.SdkApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK's init while its server is down: a login the game asks for during init gets the failure once init gives up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkInitFailureTest.ServerDown.class)
public class SdkInitFailureTest {
    /** The app starts while the SDK API answers every request with 503. */
    public static class ServerDown extends TestMainAppBaseData {
        @Override
        public void onCreate() {
            SdkApiServer.down = true;
            super.onCreate();
        }
    }

    @Test
    public void loginDuringInitGetsItsFailure() throws Exception {
        GameStart.start();
        GameStart.init();
        assertEquals("-1", new JSONObject(GameStart.login()[1]).getString("result"));
    }
}
