/*
 * Collects a theme's typefaces, colors, sizes, animation timings, focus colors and shadow in
 * mutable package-visible fields that Theme reads directly, through chained setters that each
 * return this builder. Build picks a text renderer from the Radiance version, constructs a Theme
 * that copies these fields, then links the renderer to that theme. The builder therefore stays
 * reusable after build. Copy duplicates every field but shares object references such as the
 * typefaces, the provider and the shadow Insets. Fields never set keep Java defaults: 0, 0f or
 * null.
 */
package com.solsalor.theme;

import android.content.Context;
import android.graphics.Typeface;

import com.solsalor.ui.button.RippleMode;
import com.solsalor.ui.button.ButtonSpacing;
import com.solsalor.ui.layout.Insets;
import com.solsalor.ui.theme.style.ClassicTextStyle;
import com.solsalor.ui.style.DefaultTextStyle;
import com.solsalor.ui.style.TextStyle;

public class ThemeBuilder {

    /**
     * Package-private so Theme can read them from its settings copy; each has a setter except
     * provider, which only the constructors assign.
     */
    Typeface lightTypeface;
    Typeface mediumTypeface;
    Typeface boldTypeface;
    int backgroundColor;
    int onBackgroundColor;
    int onBackgroundLightColor;
    int primaryColor;
    int onPrimaryColor;
    int primaryBorderColor;
    int primaryDisabledColor;
    int primaryBorderColorDisabled;
    int onPrimaryDisabledColor;
    int secondaryColor;
    int onSecondaryColor;
    int secondaryBorderColor;
    int secondaryDisabledColor;
    int onSecondaryDisabledColor;
    int secondaryBorderColorDisabled;
    int dividerColor;
    int thumbColor;
    int trackColor;
    int borderWidth;
    int padding;
    RippleMode animationType;
    /**
     * Written by setAnimationColor and read back by Theme.getAnimationColor, not by any focus
     * setter.
     */
    int focusOnPrimaryColor;
    int animationDuration;
    int animationOffset;
    int linkColor;
    /**
     * Held per builder. Build passes whatever value it holds at that moment to the Theme.
     */
    ButtonSpacing provider;
    int focusPrimaryColor;
    int focusPrimaryBorderColor;
    /**
     * Written by setFocusOnPrimaryColorAlt; Theme exposes it as getFocusOnPrimaryColor.
     */
    int focusOnPrimaryColorAlt;
    float cornerRadius;
    /**
     * Stored by reference; copies and the resulting Theme share the same Insets object.
     */
    Insets shadow;

    /**
     * Creates the metrics provider used by this builder only.
     */
    public ThemeBuilder(Context context) {
        provider = new ButtonSpacing(context);
    }

    /**
     * Used only by copy. It gives the copy the same provider as the source builder.
     */
    private ThemeBuilder(ButtonSpacing provider, Typeface lightTypeface, Typeface mediumTypeface, Typeface boldTypeface) {
        this.provider = provider;
        this.lightTypeface = lightTypeface;
        this.mediumTypeface = mediumTypeface;
        this.boldTypeface = boldTypeface;
    }

    public final ThemeBuilder setFocusOnPrimaryColorAlt(int focusOnPrimaryColorAlt) {
        this.focusOnPrimaryColorAlt = focusOnPrimaryColorAlt;
        return this;
    }

    // Every setting, including the secondary border colors, is carried over to the copy.
    public final ThemeBuilder copy() {
        // Typefaces and provider go through the private constructor; the rest are assigned one by
        // one. A field added to the class must also be added here, or every Theme would see that
        // field at its default, since Theme reads only a copy.
        ThemeBuilder builder = new ThemeBuilder(provider, lightTypeface, mediumTypeface, boldTypeface);
        builder.backgroundColor = backgroundColor;
        builder.onBackgroundColor = onBackgroundColor;
        builder.onBackgroundLightColor = onBackgroundLightColor;
        builder.trackColor = trackColor;
        builder.thumbColor = thumbColor;
        builder.dividerColor = dividerColor;
        builder.borderWidth = borderWidth;

        builder.primaryColor = primaryColor;
        builder.primaryBorderColor = primaryBorderColor;
        builder.primaryDisabledColor = primaryDisabledColor;
        builder.primaryBorderColorDisabled = primaryBorderColorDisabled;
        builder.onPrimaryColor = onPrimaryColor;
        builder.onPrimaryDisabledColor = onPrimaryDisabledColor;

        builder.secondaryColor = secondaryColor;
        builder.secondaryBorderColor = secondaryBorderColor;
        builder.secondaryDisabledColor = secondaryDisabledColor;
        builder.onSecondaryColor = onSecondaryColor;
        builder.onSecondaryDisabledColor = onSecondaryDisabledColor;
        builder.secondaryBorderColorDisabled = secondaryBorderColorDisabled;

        builder.padding = padding;
        builder.animationType = animationType;
        builder.focusOnPrimaryColor = focusOnPrimaryColor;
        builder.animationDuration = animationDuration;
        builder.animationOffset = animationOffset;
        builder.linkColor = linkColor;

        builder.focusPrimaryColor = focusPrimaryColor;
        builder.focusPrimaryBorderColor = focusPrimaryBorderColor;
        builder.focusOnPrimaryColorAlt = focusOnPrimaryColorAlt;
        builder.cornerRadius = cornerRadius;
        // Reference copy: the Insets object itself is not duplicated.
        builder.shadow = shadow;

        return builder;
    }

    /**
     * Passed to the shape parameters as their ratio; create passes 12f.
     */
    public final ThemeBuilder setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public final ThemeBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Theme returns the stored reference as is; null is accepted and kept.
     */
    public final ThemeBuilder setLightTypeface(Typeface typeface) {
        this.lightTypeface = typeface;
        return this;
    }

    /**
     * Only the primary and tertiary button styles take this value; a null here reaches their
     * setRippleMode unchanged.
     */
    public final ThemeBuilder setAnimationType(RippleMode animationType) {
        this.animationType = animationType;
        return this;
    }

    public final ThemeBuilder setShadow(Insets shadow) {
        this.shadow = shadow;
        return this;
    }

    /**
     * A null version throws NullPointerException at the first equals, before any branch. The else
     * branch throws only if RadianceVersion holds a constant not handled here.
     */
    public final Theme build(final RadianceVersion version) {
        final TextStyle renderer;

        if (version.equals(RadianceVersion.V1)) {
            renderer = new ClassicTextStyle();
        } else if (version.equals(RadianceVersion.V2)) {
            renderer = new DefaultTextStyle();
        } else {
            throw new IllegalArgumentException("Unknown Radiance version: " + version);
        }
        // The Theme constructor copies this builder, so setter calls after build only affect later
        // builds.
        final Theme theme = new Theme(provider, renderer, version, this);
        // Links the renderer to the theme only after the constructor has run, so the theme passed
        // is fully initialized.
        renderer.setTheme(theme);
        return theme;
    }

    public final ThemeBuilder setOnBackgroundColor(int onBackgroundColor) {
        this.onBackgroundColor = onBackgroundColor;
        return this;
    }

    public final ThemeBuilder setMediumTypeface(Typeface typeface) {
        this.mediumTypeface = typeface;
        return this;
    }

    public final ThemeBuilder setBoldTypeface(Typeface typeface) {
        this.boldTypeface = typeface;
        return this;
    }

    public final ThemeBuilder setOnBackgroundLightColor(int onBackgroundLightColor) {
        this.onBackgroundLightColor = onBackgroundLightColor;
        return this;
    }

    /**
     * Disabled stroke color of the primary button style only; the tertiary style uses the primary
     * disabled fill color instead.
     */
    public final ThemeBuilder setPrimaryBorderColorDisabled(int primaryBorderColorDisabled) {
        this.primaryBorderColorDisabled = primaryBorderColorDisabled;
        return this;
    }

    /**
     * Enabled stroke color of the secondary button style.
     */
    public final ThemeBuilder setSecondaryBorderColor(int secondaryBorderColor) {
        this.secondaryBorderColor = secondaryBorderColor;
        return this;
    }

    // Stored separately from the secondary disabled color.
    public final ThemeBuilder setSecondaryBorderColorDisabled(int secondaryBorderColorDisabled) {
        this.secondaryBorderColorDisabled = secondaryBorderColorDisabled;
        return this;
    }

    public final ThemeBuilder setPrimaryBorderColor(int primaryBorderColor) {
        this.primaryBorderColor = primaryBorderColor;
        return this;
    }

    public final ThemeBuilder setTrackColor(int trackColor) {
        this.trackColor = trackColor;
        return this;
    }

    public final ThemeBuilder setThumbColor(int thumbColor) {
        this.thumbColor = thumbColor;
        return this;
    }

    public final ThemeBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /**
     * Becomes the stroke width of all three button styles via Theme.getAnimationColorSlot; create
     * passes 2.
     */
    public final ThemeBuilder setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    public final ThemeBuilder setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        return this;
    }

    public final ThemeBuilder setPrimaryDisabledColor(int primaryDisabledColor) {
        this.primaryDisabledColor = primaryDisabledColor;
        return this;
    }

    public final ThemeBuilder setOnPrimaryColor(int onPrimaryColor) {
        this.onPrimaryColor = onPrimaryColor;
        return this;
    }

    public final ThemeBuilder setOnPrimaryDisabledColor(int onPrimaryDisabledColor) {
        this.onPrimaryDisabledColor = onPrimaryDisabledColor;
        return this;
    }

    public final ThemeBuilder setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        return this;
    }

    public final ThemeBuilder setSecondaryDisabledColor(int secondaryDisabledColor) {
        this.secondaryDisabledColor = secondaryDisabledColor;
        return this;
    }

    public final ThemeBuilder setOnSecondaryColor(int onSecondaryColor) {
        this.onSecondaryColor = onSecondaryColor;
        return this;
    }

    public final ThemeBuilder setOnSecondaryDisabledColor(int onSecondaryDisabledColor) {
        this.onSecondaryDisabledColor = onSecondaryDisabledColor;
        return this;
    }

    /**
     * Theme uses this value as the text size of every button style; create passes 12.
     */
    public final ThemeBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * Read by Theme as the animation duration of all three button styles; create passes 250.
     */
    public final ThemeBuilder setAnimationDuration(int duration) {
        this.animationDuration = duration;
        return this;
    }

    /**
     * Becomes the click delay of all three button styles; create passes 50.
     */
    public final ThemeBuilder setAnimationOffset(int offset) {
        this.animationOffset = offset;
        return this;
    }

    /**
     * Stores the animation color in focusOnPrimaryColor; Theme returns it from getAnimationColor
     * and passes it as padding to all three button styles.
     */
    public final ThemeBuilder setAnimationColor(int focusOnPrimaryColor) {
        this.focusOnPrimaryColor = focusOnPrimaryColor;
        return this;
    }

    public final ThemeBuilder setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        return this;
    }

    /**
     * Primary color of the shape parameters; create reuses radiance-primaryColor.
     */
    public final ThemeBuilder setFocusPrimaryColor(int focusPrimaryColor) {
        this.focusPrimaryColor = focusPrimaryColor;
        return this;
    }

    /**
     * Secondary color of the shape parameters built in Theme; create reuses
     * radiance-primaryBorderColor.
     */
    public final ThemeBuilder setFocusPrimaryBorderColor(int focusPrimaryBorderColor) {
        this.focusPrimaryBorderColor = focusPrimaryBorderColor;
        return this;
    }

}
