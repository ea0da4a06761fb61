package com.ralledor.sdk.flexion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.m2.m2frame.GameStart;
import com.m2.sdk.ChannelUtils;
import com.ralledor.core.SdkGlobals;
import com.ralledor.sdk.entity.PackageSettings;
import com.solsalor.billing.BillingState;
import com.solsalor.ddpx.activity.ProxyActivity;
import com.solsalor.fdk.ScreenActivity;
import com.solsalor.fdktester.SignInActivity;
import com.solsalor.fdktester.TesterService;
import com.solsalor.ui.button.RadiantButton;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/** The program's start as the Flexion store build, on a device with the tester app, and the screens it starts. */
public final class FlexionStore {

    private FlexionStore() {
    }

    /** Starts the program with sCode "flexion" and runs the start-up screens it shows to their end. */
    static void start() throws Exception {
        start(true);
    }

    /** As start(), the player signing in on the tester app's sign-in screen, or backing out of it. */
    static void start(boolean signIn) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName tester = new ComponentName("com.solsalor.fdktester", TesterService.class.getName());
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(tester);
        packageManager.addIntentFilterForService(tester, new IntentFilter("com.solsalor.testapp.CoreService_v4"));
        shadowOf(app).setComponentNameAndServiceForBindService(tester,
                Robolectric.setupService(TesterService.class).onBind(new Intent()));
        // What the store build's manifest (meta-data sCode) gives the application before the SDK starts.
        PackageSettings.Companion.put("sCode", "flexion");
        GameStart.start();
        runThroughProxy(ScreenActivity.class, signIn);
        GameStart.idleUntil(() -> BillingState.isPurchasesLoaded() || BillingState.isPurchasesFailed(),
                "the start-up screens' end");
    }

    /** Starts the program as the store build, then the game's part: the player is logged in and plays a role. */
    static void startInGame() throws Exception {
        start();
        GameStart.idleUntil(() -> SdkGlobals.INSTANCE.getPlayer() != null, "a logged-in player");
        ChannelUtils.extenInter("submitRoleInfo", new JSONObject().put("serverId", "1").put("serverName", "S1")
                .put("roleId", "r1").put("roleName", "Hero").put("roleLevel", "3").toString());
        GameStart.idle();
    }

    /** The next activity the program starts of this class; the ones before it are passed over. */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        GameStart.idleUntil(() -> {
            Intent next = shadowApp.getNextStartedActivity();
            while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                next = shadowApp.getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        }, type.getSimpleName());
        return found[0];
    }

    /** Runs the activity started through ProxyActivity, as the user would, and hands its result back to the proxy. */
    public static void runThroughProxy(Class<? extends Activity> target) {
        runThroughProxy(target, true);
    }

    private static void runThroughProxy(Class<? extends Activity> target, boolean signIn) {
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, awaitStarted(ProxyActivity.class))
                .setup().get();
        Intent intent = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(target.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(target, intent).setup().get();
        if (activity instanceof ScreenActivity) {
            // The loading screen runs out (its hidden terms panel has a button too), the contextual screen's button
            // ends the screens, then the tester app's sign-in.
            View content = activity.findViewById(android.R.id.content);
            GameStart.idleUntil(() -> findButton(content) != null && "Continue".contentEquals(findButton(content).getText()),
                    "the contextual screen's button");
            findButton(content).performClick();
            GameStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, "the sign-in screen");
            Intent auth = shadowOf(activity).getNextStartedActivityForResult().intent;
            SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, auth).setup().get();
            if (signIn) {
                ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
            } else {
                screen.onBackPressed();
            }
            shadowOf(activity).receiveResult(auth, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        GameStart.idleUntil(activity::isFinishing, target.getSimpleName() + " finishing");
        shadowOf(proxy).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** The first RadiantButton in the view tree, or null. */
    public static RadiantButton findButton(View view) {
        if (view instanceof RadiantButton) {
            return (RadiantButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadiantButton button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
