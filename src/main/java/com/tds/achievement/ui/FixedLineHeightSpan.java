/*
 * A LineHeightSpan that forces every line it covers to a fixed pixel height while keeping the
 * font's descent-to-height proportion.
 */
package com.tds.achievement.ui;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class FixedLineHeightSpan implements LineHeightSpan {
    private final int lineHeight;

    public FixedLineHeightSpan(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    // Scales descent proportionally and sets ascent so each line is exactly lineHeight tall.
    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanStartVertical, int lineHeightOld, Paint.FontMetricsInt fontMetricsInt) {
        int originalHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        // Returning early on a zero or negative font height avoids dividing by zero below.
        if (originalHeight <= 0) {
            return;
        }
        // For example, ascent -30 and descent 10 give a height of 40. With lineHeight 48 the ratio
        // is 1.2, so descent becomes 12 and ascent becomes -36.
        float ratio = lineHeight * 1.0f / originalHeight;
        fontMetricsInt.descent = Math.round(fontMetricsInt.descent * ratio);
        fontMetricsInt.ascent = fontMetricsInt.descent - lineHeight;
    }
}
