package com.m2.m2frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's run for the README (not in the test suite; run it with -Dtest=GameRun): the stand-ins and the app
 * start, AppActivity starts as the launcher, and the engine's part calls init, login and a few extenInter topics.
 * The engine stand-in prints each reply ("engine <- ...").
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    @Test
    public void run() throws Exception {
        GameStart.start();
        System.out.println("engine -> init");
        GameStart.init();
        System.out.println("engine -> login");
        GameStart.login();
        System.out.println("engine -> extenInter getSdkInitResult");
        GameStart.extenInter("getSdkInitResult", "");
        System.out.println("engine -> extenInter deviceName");
        GameStart.extenInter("deviceName", "");
        System.out.println("engine -> extenInter requestProductInfo [\"gem_100\",\"subs_month\",\"gem_unknown\"]");
        GameStart.extenInter("requestProductInfo", "[\"gem_100\",\"subs_month\",\"gem_unknown\"]");
        System.out.println("engine -> extenInter tdGetPresetProp");
        GameStart.extenInter("tdGetPresetProp", "");
    }
}
