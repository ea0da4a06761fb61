/*
 * Holds one resolved UI theme: a private copy of a ThemeBuilder's settings, the text renderer
 * chosen for a Radiance version, and three button styles plus one shape style. The constructor
 * derives those styles from the copied settings once. Themes come from ThemeBuilder.build, or from
 * create. Create loads three typefaces from assets through a weakly held cache and fills a builder
 * from a Skin's named colors and fixed sizes. All fields are final, and every getter either
 * returns a derived style or reads the copied settings; toBuilder hands out another copy from
 * which a changed theme can be built.
 */
package com.solsalor.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.solsalor.skin.Skin;
import com.solsalor.ui.button.ButtonStyle;
import com.solsalor.ui.button.ButtonStyleBuilder;
import com.solsalor.ui.button.RippleMode;
import com.solsalor.ui.button.ButtonSpacing;
import com.solsalor.ui.layout.Insets;
import com.solsalor.ui.shape.ShapeParamsBuilder;
import com.solsalor.ui.shape.ShapeParams;
import com.solsalor.ui.style.TextStyle;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Theme {

    /**
     * The same ButtonSpacing instance the building ThemeBuilder held, not a new one;
     * getThemeContext returns it.
     */
    private final ButtonSpacing themeContext;
    /**
     * ClassicTextStyle for V1 or DefaultTextStyle for V2; build links it back to this theme
     * through setTheme only after the constructor returns, so during construction the renderer has
     * no theme yet.
     */
    private final TextStyle renderer;
    private final RadianceVersion version;
    /**
     * Private snapshot taken in the constructor; every settings getter reads this copy, so later
     * edits to the caller's builder do not reach the theme.
     */
    private final ThemeBuilder settings;

    private final ButtonStyle primaryButtonStyle;
    private final ButtonStyle secondaryButtonStyle;
    private final ButtonStyle tertiaryButtonStyle;

    /**
     * Shape parameters built from the focus colors, corner radius and shadow, exposed through
     * getTextStyle.
     */
    private final ShapeParams textStyle;

    Theme(final ButtonSpacing themeContext, final TextStyle renderer, final RadianceVersion version, final ThemeBuilder settings) {
        this.themeContext = themeContext;
        // Must be assigned before the style builders below, because they read settings through the
        // getters and would otherwise dereference a null field.
        this.settings = settings.copy();
        this.renderer = renderer;
        this.version = version;

        // Primary style: via create, stroke width is the border width 2 from
        // getAnimationColorSlot, text size is the padding 12 from getPadding, and padding is the
        // animation color int from getAnimationColor. Only this style calls setAllCaps(true).
        primaryButtonStyle = new ButtonStyleBuilder()
                .setEnabledFillColor(getPrimaryColor())
                .setDisabledFillColor(getPrimaryDisabledColor())
                .setTextColor(getOnPrimaryColor())
                .setDisabledTextColor(getOnPrimaryDisabledColor())
                .setTypeface(getMediumTypeface())
                .setEnabledStrokeColor(getPrimaryBorderColor())
                .setDisabledStrokeColor(getPrimaryBorderColorDisabled())
                .setStrokeWidth(getAnimationColorSlot())
                .setTextSize(getPadding())
                .setRippleMode(getAnimationType())
                .setPadding(getAnimationColor())
                .setAnimationDuration(getAnimationDuration())
                .setClickDelay(getAnimationOffset())
                .setAllCaps(true)
                .build();

        // Secondary style: ripple is fixed to NONE whatever animationType holds, and the disabled
        // stroke color is the constant 0 from getReservedZeroA rather than a stored setting.
        secondaryButtonStyle = new ButtonStyleBuilder()
                .setEnabledFillColor(getSecondaryColor())
                .setDisabledFillColor(getSecondaryDisabledColor())
                .setTextColor(getOnSecondaryColor())
                .setDisabledTextColor(getOnSecondaryDisabledColor())
                .setTypeface(getMediumTypeface())
                .setEnabledStrokeColor(getSecondaryBorderColor())
                .setDisabledStrokeColor(getReservedZeroA())
                .setStrokeWidth(getAnimationColorSlot())
                .setTextSize(getPadding())
                .setRippleMode(RippleMode.NONE)
                .setAnimationDuration(getAnimationDuration())
                .setClickDelay(getAnimationOffset())
                .setPadding(getAnimationColor())
                .build();

        // Tertiary style: same inputs as primary except the disabled stroke takes the primary
        // disabled fill color, and all caps stays at the ButtonStyleBuilder default.
        tertiaryButtonStyle = new ButtonStyleBuilder()
                .setEnabledFillColor(getPrimaryColor())
                .setDisabledFillColor(getPrimaryDisabledColor())
                .setTextColor(getOnPrimaryColor())
                .setDisabledTextColor(getOnPrimaryDisabledColor())
                .setTypeface(getMediumTypeface())
                .setEnabledStrokeColor(getPrimaryBorderColor())
                .setDisabledStrokeColor(getPrimaryDisabledColor())
                .setStrokeWidth(getAnimationColorSlot())
                .setTextSize(getPadding())
                .setRippleMode(getAnimationType())
                .setAnimationDuration(getAnimationDuration())
                .setClickDelay(getAnimationOffset())
                .setPadding(getAnimationColor())
                .build();

        // Via create, the two focus colors repeat primaryColor and primaryBorderColor, the stroke
        // width argument is the on-primary color int, the ratio is 12f and the insets are the
        // shadow built in create.
        textStyle = new ShapeParamsBuilder()
                .setPrimaryColor(getFocusPrimaryColor())
                .setSecondaryColor(getFocusPrimaryBorderColor())
                .setStrokeWidth(getFocusOnPrimaryColor())
                .setRatio(getCornerRadius())
                .setInsets(getShadow())
                .build();
    }

    // Typefaces loaded from assets, held weakly and keyed by asset path.
    private static final Map<String, WeakReference<Typeface>> typefaceCache = new ConcurrentHashMap<>();

    /**
     * Returns the cached typeface while its weak reference still holds it; if the entry is missing
     * or cleared, loads the asset again and replaces the entry. Any exception while loading is
     * logged and yields Typeface.DEFAULT without caching, so the next call retries. A null
     * assetName throws from the ConcurrentHashMap lookup, before the try block.
     */
    private static Typeface loadTypeface(final String assetName, final Context context) {
        final WeakReference<Typeface> ref = typefaceCache.get(assetName);
        if (ref != null) {
            Typeface cached = ref.get();
            if (cached != null) {
                return cached;
            }
        }

        try {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), assetName);
            // Only a weak reference is stored, so the map alone does not keep the typeface alive;
            // the builder fields hold the strong references.
            typefaceCache.put(assetName, new WeakReference<>(tf));
            return tf;
        } catch (Exception e) {
            Log.e("UITheme", "Error loading typeface: " + assetName, e);
            return Typeface.DEFAULT;
        }
    }

    /**
     * Fills a fresh builder from the skin's radiance-* color keys plus fixed values (duration 250,
     * offset 50, ripple NONE, border width 2, padding 12, corner radius 12f) and builds it for the
     * given version. The focus colors reuse the primary, primary border and on-primary keys. The
     * shadow takes its spacing from a separate ButtonSpacing made from baseContext.
     */
    public static Theme create(final Context baseContext, final Skin skin, final RadianceVersion version) {
        // Only the first Insets value is nonzero.
        Theme theme = new ThemeBuilder(baseContext)
                .setLightTypeface(loadTypeface("flexion/SpaceGrotesk-Light.ttf", baseContext))
                .setMediumTypeface(loadTypeface("flexion/SpaceGrotesk-Medium.ttf", baseContext))
                .setBoldTypeface(loadTypeface("flexion/SpaceGrotesk-Bold.ttf", baseContext))
                .setBackgroundColor(skin.getColor("radiance-backgroundColor"))
                .setOnBackgroundColor(skin.getColor("radiance-onBackgroundColor"))
                .setOnBackgroundLightColor(skin.getColor("radiance-onBackgroundLightColor"))
                .setPrimaryColor(skin.getColor("radiance-primaryColor"))
                .setOnPrimaryColor(skin.getColor("radiance-onPrimaryColor"))
                .setPrimaryBorderColor(skin.getColor("radiance-primaryBorderColor"))
                .setPrimaryDisabledColor(skin.getColor("radiance-primaryDisabledColor"))
                .setPrimaryBorderColorDisabled(skin.getColor("radiance-primaryBorderColorDisabled"))
                .setOnPrimaryDisabledColor(skin.getColor("radiance-onPrimaryDisabledColor"))

                .setSecondaryColor(skin.getColor("radiance-secondaryColor"))
                .setOnSecondaryColor(skin.getColor("radiance-onSecondaryColor"))
                .setSecondaryBorderColor(skin.getColor("radiance-secondaryBorderColor"))
                .setSecondaryDisabledColor(skin.getColor("radiance-secondaryDisabledColor"))
                .setOnSecondaryDisabledColor(skin.getColor("radiance-onSecondaryDisabledColor"))
                .setSecondaryBorderColorDisabled(skin.getColor("radiance-secondaryBorderColorDisabled"))

                .setDividerColor(skin.getColor("radiance-dividerColor"))
                .setThumbColor(skin.getColor("radiance-thumbColor"))
                .setTrackColor(skin.getColor("radiance-trackColor"))

                .setAnimationColor(skin.getColor("radiance-animationColor"))
                .setAnimationDuration(250)
                .setAnimationOffset(50)
                .setAnimationType(RippleMode.NONE)
                .setBorderWidth(2)
                .setPadding(12)

                .setLinkColor(skin.getColor("radiance-linkColor"))

                .setFocusPrimaryColor(skin.getColor("radiance-primaryColor"))
                .setFocusPrimaryBorderColor(skin.getColor("radiance-primaryBorderColor"))
                .setFocusOnPrimaryColorAlt(skin.getColor("radiance-onPrimaryColor"))
                .setCornerRadius(12f)
                .setShadow(new Insets(new ButtonSpacing(baseContext).getSpacingSmall(), 0, 0, 0))

                .build(version);

        return theme;
    }

    public int getAnimationDuration() {
        return settings.animationDuration;
    }

    public int getAnimationOffset() {
        return settings.animationOffset;
    }

    public int getPrimaryBorderColorDisabled() {
        return settings.primaryBorderColorDisabled;
    }

    public int getSecondaryBorderColor() {
        return settings.secondaryBorderColor;
    }

    /**
     * Constant 0 independent of settings; it supplies the secondary style's disabled stroke color.
     */
    public int getReservedZeroA() {
        return 0;
    }

    /**
     * Constant 0 independent of settings.
     */
    public int getReservedZeroB() {
        return 0;
    }

    /**
     * Reads the field that setAnimationColor writes, named focusOnPrimaryColor in the builder; all
     * three button styles take their padding from it.
     */
    public int getAnimationColor() {
        return settings.focusOnPrimaryColor;
    }

    public int getLinkColor() {
        return settings.linkColor;
    }

    public int getFocusPrimaryColor() {
        return settings.focusPrimaryColor;
    }

    public int getFocusPrimaryBorderColor() {
        return settings.focusPrimaryBorderColor;
    }

    /**
     * Reads focusOnPrimaryColorAlt, set by setFocusOnPrimaryColorAlt; it feeds the stroke width of
     * the shape parameters.
     */
    public int getFocusOnPrimaryColor() {
        return settings.focusOnPrimaryColorAlt;
    }

    public float getCornerRadius() {
        return settings.cornerRadius;
    }

    /**
     * Returns the Insets reference held by the settings copy; copy() shares that reference, so
     * this theme and builders from toBuilder point to the same object.
     */
    public Insets getShadow() {
        return settings.shadow;
    }

    /**
     * Returns a fresh copy, so edits to it leave this theme untouched.
     */
    public ThemeBuilder toBuilder() {
        return settings.copy();
    }

    public ButtonStyle getTertiaryButtonStyle() {
        return tertiaryButtonStyle;
    }

    public ShapeParams getTextStyle() {
        return textStyle;
    }

    /**
     * Already linked to this theme by build through setTheme.
     */
    public TextStyle getRenderer() {
        return renderer;
    }

    public RadianceVersion getVersion() {
        return version;
    }

    /**
     * Builders obtained from toBuilder share this same instance, because copy passes the provider
     * through.
     */
    public ButtonSpacing getThemeContext() {
        return themeContext;
    }

    public ButtonStyle getPrimaryButtonStyle() {
        return primaryButtonStyle;
    }

    public ButtonStyle getSecondaryButtonStyle() {
        return secondaryButtonStyle;
    }

    /**
     * Null if the builder never set it; via create it is the loaded asset, or Typeface.DEFAULT
     * when loading failed.
     */
    public Typeface getLightTypeface() {
        return settings.lightTypeface;
    }

    /**
     * Feeds the typeface of all three button styles.
     */
    public Typeface getMediumTypeface() {
        return settings.mediumTypeface;
    }

    public Typeface getBoldTypeface() {
        return settings.boldTypeface;
    }

    public int getBackgroundColor() {
        return settings.backgroundColor;
    }

    public int getOnBackgroundColor() {
        return settings.onBackgroundColor;
    }

    public int getOnBackgroundLightColor() {
        return settings.onBackgroundLightColor;
    }

    public int getPrimaryColor() {
        return settings.primaryColor;
    }

    public int getOnPrimaryColor() {
        return settings.onPrimaryColor;
    }

    public int getPrimaryDisabledColor() {
        return settings.primaryDisabledColor;
    }

    public int getOnPrimaryDisabledColor() {
        return settings.onPrimaryDisabledColor;
    }

    public int getSecondaryColor() {
        return settings.secondaryColor;
    }

    public int getOnSecondaryColor() {
        return settings.onSecondaryColor;
    }

    public int getSecondaryDisabledColor() {
        return settings.secondaryDisabledColor;
    }

    public int getOnSecondaryDisabledColor() {
        return settings.onSecondaryDisabledColor;
    }

    public int getPrimaryBorderColor() {
        return settings.primaryBorderColor;
    }

    /**
     * Returns the border width setting; all three button styles use it as their stroke width.
     */
    public int getAnimationColorSlot() {
        return settings.borderWidth;
    }

    public int getTrackColor() {
        return settings.trackColor;
    }

    public int getThumbColor() {
        return settings.thumbColor;
    }

    public int getDividerColor() {
        return settings.dividerColor;
    }

    /**
     * Also the text size of all three button styles; create sets it to 12.
     */
    public int getPadding() {
        return settings.padding;
    }

    /**
     * Ripple mode for the primary and tertiary styles only; the secondary style ignores it.
     */
    public RippleMode getAnimationType() {
        return settings.animationType;
    }

}
