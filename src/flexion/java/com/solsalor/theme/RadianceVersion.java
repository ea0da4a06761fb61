/*
 * Two Radiance versions that choose the text renderer in ThemeBuilder.build; fromName throws on
 * unknown names.
 */
package com.solsalor.theme;

public enum RadianceVersion {
    V1, V2;

    public static RadianceVersion fromName(String name) {
        return Enum.valueOf(RadianceVersion.class, name);
    }

    public static RadianceVersion[] copyValues() {
        return RadianceVersion.values().clone();
    }

}
