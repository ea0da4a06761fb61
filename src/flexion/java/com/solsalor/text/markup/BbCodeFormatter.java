/*
 * Turns bracket tags into styled text by running each rule in order over the same
 * SpannableStringBuilder. For every match it attaches a fresh span to each styled capture group
 * and records each tag group as a range to delete. Those ranges are removed once matching for that
 * rule ends, so later rules see text with earlier tags already gone.
 */
package com.solsalor.text.markup;

import android.text.SpannableStringBuilder;

import com.solsalor.text.markup.rule.PatternRule;
import com.solsalor.text.markup.rule.SpanSpec;
import com.solsalor.text.markup.span.MarkerSpan;

import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BbCodeFormatter implements SpanFormatter {

    private List<PatternRule> rules = new BbCodeRules(this);

    @Override
    public SpannableStringBuilder format(String str) {
        SpannableStringBuilder resultStr = new SpannableStringBuilder(str);

        for (PatternRule rule : rules) {
            Stack<SpanRange> markersStack = new Stack<SpanRange>();
            Pattern pattern;
            pattern = Pattern.compile(rule.getPattern());
            Matcher matcher = pattern.matcher(resultStr);
            while (matcher.find()) {
                // Specs are keyed by group number, so keyAt turns the loop index into the capture
                // group to read.
                for (int group = 0; group < rule.getSpanSpecs().size(); group++) {
                    int groupNumber = rule.getSpanSpecs().keyAt(group);
                    SpanSpec spanSpec = rule.getSpanSpecs().get(groupNumber);
                    Object span = spanSpec.getSpan();

                    // Marker groups are deleted rather than styled; deleting them now would shift
                    // offsets the matcher still relies on.
                    if (span instanceof MarkerSpan) {
                        markersStack.push(new SpanRange(
                                this,
                                matcher.start(groupNumber),
                                matcher.end(groupNumber)
                        ));
                    } else {
                        resultStr.setSpan(
                                span,
                                matcher.start(groupNumber),
                                matcher.end(groupNumber),
                                spanSpec.getFlags()
                        );
                    }
                }
            }

            // Pops in reverse order, later ranges first, so earlier offsets stay valid: 'a
            // [b]x[/b]' drops 6..10 then 2..5, and the bold span over x shifts from 5..6 to 2..3.
            while (markersStack.size() > 0) {
                SpanRange markerRange = markersStack.pop();
                resultStr.replace(markerRange.start, markerRange.end, "");
            }
        }

        return resultStr;
    }

}
