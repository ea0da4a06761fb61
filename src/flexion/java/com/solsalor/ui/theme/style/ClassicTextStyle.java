package com.solsalor.ui.theme.style;

import com.solsalor.ui.style.DefaultTextStyle;

/**
 * Text style of Radiance V1: the default metrics.
 */
public class ClassicTextStyle extends DefaultTextStyle {
}
