// Stand-in for ReLinker (com.getkeepsafe.relinker): loads a native library through the system loader.
package com.getkeepsafe.relinker;

import android.content.Context;

public class ReLinker {
    public static void loadLibrary(Context context, String library) {
        System.loadLibrary(library);
    }
}
