/*
 * Skin backed by two Bundles: colors maps names to ints, and texts holds nested Bundles searched
 * for a text name, with a logged fallback when a name is absent.
 */
package com.solsalor.skin;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class BundleSkin implements Skin {

    private static final String TAG = "DefaultSkin";
    private static final int DEFAULT_COLOR = Color.TRANSPARENT;
    private static final String MISSING_TEXT = "Missing text";

    private final Bundle colors;
    private final Bundle texts;

    public BundleSkin(Bundle colors, Bundle texts) {
        this.colors = colors;
        this.texts = texts;
    }

    @Override
    public int getColor(String configName) {
        // An absent key returns transparent, logged as #00000000, instead of throwing.
        if (colors.containsKey(configName)) {
            return colors.getInt(configName);
        } else {
            Log.w(TAG, "Missing color configuration: " + configName + ", defaulting to #" + String.format("%08X", DEFAULT_COLOR));
            return DEFAULT_COLOR;
        }
    }

    @Override
    public String getText(String configName) {
        // The first nested Bundle holding the key wins, in keySet order; each value in texts must
        // be a Bundle, since a null t would throw.
        for (String key : texts.keySet()) {
            Bundle t = texts.getBundle(key);
            if (t.containsKey(configName)) {
                return t.getString(configName);
            }
        }

        Log.w(TAG, "Missing text configuration: " + configName + ", defaulting to " + MISSING_TEXT);
        return MISSING_TEXT;
    }
}
