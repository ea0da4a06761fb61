/*
 * Text view that formats its text through a SpanFormatter before passing it to StyledTextView.
 * When linkify is set, it turns matching text into clickable links colored by the theme.
 */
package com.solsalor.ui.text;

import android.content.Context;
import android.text.util.Linkify;

import com.solsalor.text.markup.SpanFormatter;
import com.solsalor.theme.Theme;

public class LinkifiedTextView extends StyledTextView {

    public LinkifiedTextView(Context context, boolean linkify, int linkifyMask, float textSize, FontWeight fontWeight, String text, SpanFormatter spanFormatter, Theme theme) {
        super(context, textSize, fontWeight, spanFormatter.format(text), theme);

        if (linkify) {
            setLinksClickable(true);

            // A mask of 0 means every kind of link Linkify knows. Setting the auto-link mask also
            // makes later setText calls detect links again.
            if (linkifyMask == 0) {
                setAutoLinkMask(Linkify.ALL);
                Linkify.addLinks(this, Linkify.ALL);
            } else {
                setAutoLinkMask(linkifyMask);
                Linkify.addLinks(this, linkifyMask);
            }

            setLinkTextColor(theme.getLinkColor());
        }
    }
}
