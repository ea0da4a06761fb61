package com.m2.m2frame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.m2.motutracking.stub.server.TrackingServer;
import com.m2.sdk.ChannelUtils;
import com.ralledor.stub.server.SdkApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import engine.GameEngine;

/**
 * The program's start for tests and the README's run: the server stand-ins, the launcher activity as Robolectric
 * creates it, and the engine's part (its calls on ChannelUtils, then waiting for the channel's reply).
 */
public final class GameStart {
    /** Longest wait for one reply. */
    public static final long WAIT_MS = 60_000;
    private static TrackingServer tracking;

    private GameStart() {
    }

    /**
     * Starts the SDK API stand-in (https://sdk-api.game.test) and the tracking stand-in on the manifest's port 8093;
     * while another JVM holds that port, waits for it (at most ten minutes, then that one serves).
     */
    public static synchronized void startServers() throws Exception {
        SdkApiServer.start();
        long end = System.currentTimeMillis() + 600_000;
        while (tracking == null) {
            try {
                tracking = TrackingServer.start(8093);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    System.out.println("tracking stand-in: port 8093 is taken, the one listening serves");
                    return;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The tracking stand-in this JVM started, or null. */
    public static TrackingServer tracking() {
        return tracking;
    }

    /** Starts the servers, then creates, starts and resumes AppActivity as the launcher does, and idles the main looper. */
    public static ActivityController<AppActivity> start() throws Exception {
        startServers();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    /** The engine's init: ChannelUtils.init(""), then the channel's onInitedRespone (it answers once a process). */
    public static String[] init() {
        ChannelUtils.init("");
        return await(0, "onInitedRespone", null);
    }

    /** The engine's login: ChannelUtils.login(""), then the channel's onLoginRespone. */
    public static String[] login() {
        int from = GameEngine.received().size();
        ChannelUtils.login("");
        return await(from, "onLoginRespone", null);
    }

    /** ChannelUtils.extenInter(topic, ext), then the onExtenInterRespone of that topic. */
    public static String[] extenInter(String topic, String ext) {
        int from = GameEngine.received().size();
        ChannelUtils.extenInter(topic, ext);
        return await(from, "onExtenInterRespone", topic);
    }

    /**
     * Idles the main looper until the engine stand-in has a call with this name (and first argument topic, unless
     * null) at index from or later, and returns it; fails after WAIT_MS.
     */
    public static String[] await(int from, String name, String topic) {
        return idleUntil(() -> find(from, name, topic) != null, name + (topic == null ? "" : " " + topic))
                ? find(from, name, topic) : null;
    }

    /**
     * Runs the main looper until the condition holds, for at most WAIT_MS; its clock moves on with the time waited,
     * so delayed tasks run as on a device. Throws AssertionError on timeout.
     */
    public static boolean idleUntil(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + WAIT_MS;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + " within " + WAIT_MS + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** The next activity of this class the code started, created and resumed as the system would. */
    public static <T extends Activity> T open(Class<T> screen) {
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        }, screen.getSimpleName() + " started");
        T activity = Robolectric.buildActivity(screen, started[0]).setup().get();
        idle();
        return activity;
    }

    /** The shown view with this id in a showing dialog, once there is one. */
    public static View dialogView(int id) {
        View[] found = new View[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null && d.findViewById(id).isShown()) {
                    found[0] = d.findViewById(id);
                }
            }
            return found[0] != null;
        }, "a dialog with view " + id);
        return found[0];
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] find(int from, String name, String topic) {
        List<String[]> calls = GameEngine.received();
        Predicate<String[]> match = c -> c[0].equals(name) && (topic == null || (c.length > 1 && c[1].equals(topic)));
        for (int i = from; i < calls.size(); i++) {
            if (match.test(calls.get(i))) {
                return calls.get(i);
            }
        }
        return null;
    }
}
