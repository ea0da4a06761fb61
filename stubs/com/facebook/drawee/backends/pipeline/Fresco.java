// Stand-in for the Fresco image pipeline that the Sobot SDK needs: records that it was started.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
