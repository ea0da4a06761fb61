/*
 * An SdkEvent whose name is always the fixed string "fetchConfigFinished".
 */
package com.ralledor.core;

public final class FetchConfigFinishedEvent extends SdkEvent {
    public FetchConfigFinishedEvent() {
        super("fetchConfigFinished");
    }
}
