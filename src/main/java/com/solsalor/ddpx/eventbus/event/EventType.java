/*
 * The kinds of event posted on EventBus; listeners name the ones they want through getTypes.
 */
package com.solsalor.ddpx.eventbus.event;

public enum EventType {
    INIT_STARTED,
    INIT_FINISHED,

    SCREEN_FLOW_FINISHED,

    TEST_MODE_PURCHASE_FINISHED,
    TEST_MODE_SCREEN_FINISHED,
    TEST_MODE_LOADING_SCREEN_FINISHED,
    TEST_MODE_CONTEXTUAL_SCREEN_FINISHED;
}
