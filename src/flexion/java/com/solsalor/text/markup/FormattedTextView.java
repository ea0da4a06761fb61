/*
 * TextBuilder variant whose build lets the base class configure the TextView, then swaps its text
 * for the formatter's spanned output.
 */
package com.solsalor.text.markup;

import android.app.Activity;
import android.widget.TextView;

import com.solsalor.text.TextBuilder;

public class FormattedTextView extends TextBuilder {

    private final SpanFormatter formatter;

    FormattedTextView(Activity activity, SpanFormatter formatter) {
        super(activity);
        this.formatter = formatter;
    }

    @Override
    public TextView build() {
        TextView textView = super.build();
        // Reads back the base build's plain text, so every other option is already applied.
        String text = textView.getText().toString();

        textView.setText(formatter.format(text));

        return textView;
    }

}
