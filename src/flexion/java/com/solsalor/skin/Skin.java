package com.solsalor.skin;

/**
 * Colors and texts skin configuration.
 */
public interface Skin {

    /**
     * @param configName name of color configuration
     * @return color
     */
    int getColor(String configName);

    /**
     * @param configName name of text configuration
     * @return text
     */
    String getText(String configName);
}
