/*
 * Fixed rule list, bold first and then italic. Each pattern captures an opening tag, the styled
 * text and a closing tag as groups 1 to 3. Tag groups get marker specs, so the formatter deletes
 * them and their flags of 0 never reach a span.
 */
package com.solsalor.text.markup;

import android.text.Spanned;

import com.solsalor.text.markup.rule.PatternRule;
import com.solsalor.text.markup.rule.ProvidedSpanSpec;
import com.solsalor.text.markup.rule.SimplePatternRule;
import com.solsalor.text.markup.span.BoldSpanProvider;
import com.solsalor.text.markup.span.ItalicSpanProvider;
import com.solsalor.text.markup.span.MarkerSpanProvider;

import java.util.ArrayList;

final class BbCodeRules extends ArrayList<PatternRule> {

    BbCodeRules(BbCodeFormatter bbCodeFormatter) {
        // Lazy content stops at the first closing tag, and '.' skips line breaks, so a tag pair
        // split across lines stays unformatted.
        add(new SimplePatternRule(
                ".*?(\\[b\\])(.*?)(\\[/b\\]).*?",
                new ProvidedSpanSpec(new MarkerSpanProvider(), 0),
                new ProvidedSpanSpec(new BoldSpanProvider(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE),
                new ProvidedSpanSpec(new MarkerSpanProvider(), 0)
        ));
        add(new SimplePatternRule(
                ".*?(\\[i\\])(.*?)(\\[/i\\]).*?",
                new ProvidedSpanSpec(new MarkerSpanProvider(), 0),
                new ProvidedSpanSpec(new ItalicSpanProvider(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE),
                new ProvidedSpanSpec(new MarkerSpanProvider(), 0)
        ));
    }
}
