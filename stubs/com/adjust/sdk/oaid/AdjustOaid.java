// Stand-in for the Adjust OAID plugin: records that the OAID read was asked for.
package com.adjust.sdk.oaid;

import android.content.Context;

public class AdjustOaid {
    public static int readOaidCalls;

    public static void readOaid(Context context) {
        readOaidCalls++;
    }
}
