/*
 * Holds the two Skin text keys ContextualScreen reads for its message and button label.
 */
package com.solsalor.ddpx.contextual;

public class ContextualKeys {
    public static final String CONTEXTUAL_TEXT_KEY = "contextualScreenText";
    public static final String CONTEXTUAL_BUTTON_TEXT_KEY = "contextualScreenButtonText";
}
