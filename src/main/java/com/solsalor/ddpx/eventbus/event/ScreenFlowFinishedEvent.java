/*
 * Wraps a screen flow's result code and reply intent as an event, and flattens both into a single
 * Bundle only when getPayload is called.
 */
package com.solsalor.ddpx.eventbus.event;

import android.content.Intent;
import android.os.Bundle;

import com.solsalor.ddpx.service.CoreService;

public class ScreenFlowFinishedEvent implements Event {
    private final Intent additionalData;
    private final int resultCode;

    public ScreenFlowFinishedEvent(int resultCode, Intent additionalData) {
        this.resultCode = resultCode;
        this.additionalData = additionalData;
    }

    @Override
    public EventType getType() {
        return EventType.SCREEN_FLOW_FINISHED;
    }

    @Override
    public Bundle getPayload() {
        // A fresh Bundle is built on each call, so changing a returned payload leaves the event
        // unchanged.
        Bundle bundle = new Bundle();
        // Same key as InitFinishedEvent. Extras copied afterwards replace it if they use that key.
        bundle.putInt(CoreService.Constants.KEY_STARTUP_FLOW_RESULT_CODE, resultCode);
        // With no reply intent or no extras, the payload holds only the result code.
        if (additionalData != null && additionalData.getExtras() != null) {
            bundle.putAll(additionalData.getExtras());
        }
        return bundle;
    }

}
