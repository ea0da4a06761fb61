package com.m2.m2frame;

import static org.junit.Assert.assertEquals;

import com.m2.sdk.ChannelAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.GameEngine;

/** The program's start: the application and AppActivity pick the channel, send its parameters, and answer init. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAndAnswersTheEngineInit() throws Exception {
        GameStart.start();
        assertEquals(GoogleChannelBase.class, ChannelAndroid.sharePlatform().getClass());
        assertEquals("3101", GameEngine.last("nativeSetPlatform")[1]);
        assertEquals("http://serverlist.game.test:8093/server_list.json", GameEngine.last("nativeSetChannelParams")[4]);

        assertEquals("", GameStart.init()[1]);
    }
}
