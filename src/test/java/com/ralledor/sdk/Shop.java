package com.ralledor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.m2.m2frame.GameStart;
import com.m2.sdk.ChannelUtils;
import com.ralledor.sdk.activity.PamentCallActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import engine.GameEngine;

/** The game's part of a purchase: products in the store, a logged-in player with a role, the engine's pay call. */
final class Shop {
    static ActivityController<?> game;
    static ActivityController<PamentCallActivity> payScreen;
    private static boolean gameInFront;

    private Shop() {
    }

    /** The store offers a bag of gems (in-app) and a month pass (subscription). */
    static void stock() {
        BillingClient.catalog.put("gem_1", new ProductDetails("gem_1", "inapp", "Gems", "A bag of gems", 4_990_000, "USD", "$4.99"));
        BillingClient.catalog.put("subs_month", new ProductDetails("subs_month", "subs", "Month pass", "Thirty days", 9_990_000, "USD", "$9.99"));
    }

    /** The program's start, the engine's init and login, then the player's role. */
    static ActivityController<?> openWithRole() throws Exception {
        stock();
        game = GameStart.start();
        gameInFront = true;
        GameStart.init();
        GameStart.login();
        ChannelUtils.extenInter("submitRoleInfo", "{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\","
                + "\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"vipLevel\":\"1\",\"coin\":\"10\",\"gameAction\":\"2\"}");
        GameStart.idle();
        return game;
    }

    /** The engine's pay call; the purchase screen it opens is created as Android would; returns the call's index. */
    static int startPay(String productId, String cpOrder) throws Exception {
        int from = GameEngine.received().size();
        ChannelUtils.pay(new JSONObject().put("productId", productId).put("extendInfo", cpOrder).toString());
        GameStart.idleUntil(() -> nextStarted() != null || GameEngine.received().size() > from, "the purchase screen");
        Intent next = nextStarted();
        if (next != null && next.getComponent().getClassName().equals(PamentCallActivity.class.getName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (gameInFront) {
                game.pause();
                gameInFront = false;
            }
            payScreen = Robolectric.buildActivity(PamentCallActivity.class, next).setup();
        }
        return from;
    }

    /** The engine's pay call and its onPayRespone, as JSON; the game is back in front once the purchase screen closes. */
    static JSONObject pay(String productId, String cpOrder) throws Exception {
        int from = startPay(productId, cpOrder);
        JSONObject reply = new JSONObject(GameStart.await(from, "onPayRespone", null)[1]);
        GameStart.idle();
        if (payScreen != null && payScreen.get().isFinishing()) {
            payScreen.pause().stop().destroy();
            payScreen = null;
            game.resume();
            gameInFront = true;
        }
        return reply;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
