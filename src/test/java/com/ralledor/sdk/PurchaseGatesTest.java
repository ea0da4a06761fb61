/*
 * Runs one purchase through each gate in turn on the same opened shop with a role: age signals,
 * chargeAllowed off, the tp gate, then Play Integrity without Play services. Each step replaces
 * global state before acting, so the steps depend on their order. That state is
 * AgeSignalsManager.result, the remote config in SdkGlobals and
 * GoogleApiAvailability.availability. Every gated pay answers -1, and none of them places a server
 * order.
 */
package com.ralledor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.m2.m2frame.GameStart;
import com.m2.sdk.ChannelUtils;
import com.ralledor.core.SdkGlobals;
import com.ralledor.core.entities.RemoteGameConfig;
import com.ralledor.sdk.utils.other.FirebaseSdkUtil;
import com.ralledor.stub.server.SdkApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import engine.GameEngine;

/** The purchase gates: the store's age signals, the server's chargeAllowed and its third-party pay gate, Play Integrity. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseGatesTest {
    @Test
    public void eachGateStopsThePurchase() throws Exception {
        Shop.openWithRole();

        // Age signals: approval denied (status 3, approval date past): a notice, then the pay call fails.
        AgeSignalsManager.result = new AgeSignalsResult("install", 3, null, null, new Date(System.currentTimeMillis() - 86_400_000L));
        // The count of engine messages before paying. The checks below only look past this mark.
        int from = GameEngine.received().size();
        ChannelUtils.pay("{\"productId\":\"gem_1\",\"extendInfo\":\"cp-age\"}");
        // Advances the main looper 100 ms per poll until a dialog with a positive button is
        // showing.
        GameStart.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.findViewById(R.id.common_dialog_positive) != null;
        }, "the age-signals notice");
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice text ends with the status in parentheses, here (3).
        assertTrue(((TextView) notice.findViewById(R.id.common_dialog_content)).getText().toString().endsWith("(3)"));
        // There is no pay answer yet; the engine hears only after the notice is dismissed.
        assertFalse(GameEngine.received().size() > from);
        notice.findViewById(R.id.common_dialog_positive).performClick();
        // Waits for onPayRespone after the mark. The second element holds the reply JSON, where -1
        // means failure.
        assertEquals("-1", new JSONObject(GameStart.await(from, "onPayRespone", null)[1]).getString("result"));
        // No activity was started, so the store flow never opened.
        assertNull(Shop.nextStarted());
        // Cleared so that age signals don't stop the next gates before they are reached.
        AgeSignalsManager.result = null;

        // The server's configuration: charging off.
        SdkGlobals.INSTANCE.setRemoteGameConfig(new RemoteGameConfig("{\"chargeAllowed\":false}"));
        // With chargeAllowed false, the pay answers -1.
        assertEquals("-1", Shop.pay("gem_1", "cp-off").getString("result"));

        // The third-party pay gate: the player is sent to the guide and the purchase fails.
        SdkGlobals.INSTANCE.setRemoteGameConfig(new RemoteGameConfig(
                "{\"chargeAllowed\":true,\"tpAllowed\":true,\"tpGuide\":\"https://web.game.test/tp-guide\",\"tpGuideShowType\":2}"));
        // The tp gate sends the player to tpGuide with show type 2 and answers -1.
        assertEquals("-1", Shop.pay("gem_1", "cp-tp").getString("result"));

        // None of the three gated pays created an order on the server.
        assertFalse(SdkApiServer.calls().stream().anyMatch(c -> c.startsWith("POST /api/v1.0/payment/order ")));

        // Play Integrity: on a device without Play services, the warning the configuration asks for, with only a way out.
        GoogleApiAvailability.availability = ConnectionResult.SERVICE_MISSING;
        // With isAllowed and isHandlerPrepareError set, and no interval given, preparing integrity
        // on this device leads to the warning.
        SdkGlobals.INSTANCE.setRemoteGameConfig(new RemoteGameConfig("{\"integrityConfig\":{\"isAllowed\":true,\"isHandlerPrepareError\":true}}"));
        // This is called directly, so the warning comes from integrity preparation and not from a
        // pay.
        FirebaseSdkUtil.INSTANCE.prepareIntegrity(RuntimeEnvironment.getApplication());
        GameStart.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The age notice uses the same content view, so the text is what tells this warning
            // apart.
            TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_content);
            return content != null && content.getText().toString().contains("could not be verified");
        }, "the integrity warning");
        Dialog warning = ShadowDialog.getLatestDialog();
        // The dialog has no negative button, no close button and cannot be cancelled, so the
        // positive button is the only way out.
        assertEquals(View.GONE, warning.findViewById(R.id.common_dialog_negative).getVisibility());
        assertEquals(View.GONE, warning.findViewById(R.id.common_dialog_close).getVisibility());
        assertFalse(shadowOf(warning).isCancelable());
    }
}
