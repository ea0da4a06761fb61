/*
 * Holds the Skin text keys LoadingScreen uses for its collapsed lines, accept button, terms header
 * and body, info rows and copy toast.
 */
package com.solsalor.ddpx.loading;

public class LoadingTermsKeys {
    /**
     * Used before terms are accepted; MORE_INFO_KEY labels the expand link afterwards.
     */
    public static final String FIRST_START_MORE_INFO_KEY = "loadingScreenFirstStartMoreInformation";
    public static final String MORE_INFO_KEY = "loadingScreenMoreInformation";
    public static final String FINISH_BUTTON_TEXT_KEY = "loadingScreenFinishButtonText";
    public static final String TERMS_TITLE_KEY = "radiance2.0-termsScreenTitle";
    public static final String TERMS_TEXT_KEY = "termsScreenText";
    public static final String TERMS_USER_ID_LABEL_KEY = "termsUserIdLabel";
    public static final String TERMS_VERSION_LABEL_KEY = "termsVersionLabel";
    public static final String TERMS_CONTACT_LABEL_KEY = "termsContactLabel";
    public static final String TERMS_COPIED_MESSAGE_KEY = "termsTextCopiedMessage";
}
