/*
 * An INIT_FINISHED event that carries a startup result code and an optional Intent; getPayload
 * merges both into a new Bundle on each call.
 */
package com.solsalor.ddpx.eventbus.event;

import android.content.Intent;
import android.os.Bundle;

import com.solsalor.ddpx.service.CoreService;

public class InitFinishedEvent implements Event {
    private final Intent additionalData;
    private final int resultCode;

    public InitFinishedEvent(int resultCode, Intent additionalData) {
        this.resultCode = resultCode;
        this.additionalData = additionalData;
    }

    @Override
    public EventType getType() {
        return EventType.INIT_FINISHED;
    }

    @Override
    public Bundle getPayload() {
        Bundle bundle = new Bundle();
        bundle.putInt(CoreService.Constants.KEY_STARTUP_FLOW_RESULT_CODE, resultCode);
        // Extras are copied after the code, so an extra under the same key wins: resultCode 5 with
        // an extra of 7 under that key gives 7. A null Intent, or one without extras, leaves only
        // the code.
        if (additionalData != null && additionalData.getExtras() != null) {
            bundle.putAll(additionalData.getExtras());
        }
        return bundle;
    }
}
