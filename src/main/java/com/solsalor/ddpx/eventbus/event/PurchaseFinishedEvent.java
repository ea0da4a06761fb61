/*
 * A TEST_MODE_PURCHASE_FINISHED event that carries a result code and optional extras; getPayload
 * builds a new Bundle holding both on each call.
 */
package com.solsalor.ddpx.eventbus.event;

import android.os.Bundle;

public class PurchaseFinishedEvent implements Event {

    public static final String KEY_TEST_PURCHASE_FLOW_RESULT_CODE = "testPurchaseFlowResultCode";

    private final Bundle additionalExtras;
    private final int resultCode;

    public PurchaseFinishedEvent(int resultCode, Bundle additionalExtras) {
        this.resultCode = resultCode;
        this.additionalExtras = additionalExtras;
    }

    @Override
    public EventType getType() {
        return EventType.TEST_MODE_PURCHASE_FINISHED;
    }

    @Override
    public Bundle getPayload() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TEST_PURCHASE_FLOW_RESULT_CODE, resultCode);
        // putAll runs after putInt, so an extra named testPurchaseFlowResultCode replaces the
        // code: code 0 with that extra set to 1 gives 1. Null extras leave only the code.
        if (additionalExtras != null) {
            bundle.putAll(additionalExtras);
        }
        return bundle;
    }
}
