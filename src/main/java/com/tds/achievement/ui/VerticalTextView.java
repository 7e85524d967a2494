/*
 * A TextView that, in vertical mode, draws text rotated a quarter turn, unless the text starts
 * with a CJK or punctuation character. onMeasure swaps the measure specs and the result, onDraw
 * rotates the canvas, and setText picks the rotation direction from the vertical gravity.
 * setCustomText wraps text in a FixedLineHeightSpan sized from the text size.
 */
package com.tds.achievement.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {

  boolean verticalMode = false;
  boolean rotateClockwise;

  public VerticalTextView(Context context) {
    super(context, null);
  }

  public VerticalTextView(Context context, boolean verticalMode) {
    super(context, null);

    this.verticalMode = verticalMode;
  }

  /**
   * Only the first character is tested. Null or empty text counts as non-CJK.
   */
  private boolean startsWithCjk() {
    if (getText() == null || getText().length() <= 0) {
      return false;
    }

    final char first = getText().charAt(0);
    return isCjkChar(first);
  }

  /**
   * Accepts the general punctuation and full-width form blocks as well as the ideograph blocks.
   */
  private boolean isCjkChar(char c) {
    Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
    return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
        || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
        || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
        || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
        || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
        || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (!verticalMode || startsWithCjk()) {
      super.onDraw(canvas);
      return;
    }

    TextPaint textPaint = getPaint();
    textPaint.setColor(getCurrentTextColor());
    textPaint.drawableState = getDrawableState();

    canvas.save();

    // Clockwise moves the origin to the right edge and turns 90 degrees, so the text runs top to
    // bottom. Otherwise the origin moves to the bottom edge and turns -90 degrees, so the text
    // runs bottom to top.
    if (rotateClockwise) {
      canvas.translate(getWidth(), 0);
      canvas.rotate(90);
    } else {
      canvas.translate(0, getHeight());
      canvas.rotate(-90);
    }

    // Padding offsets are applied after the rotation, in the rotated coordinates.
    canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
    getLayout().draw(canvas);
    canvas.restore();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0,
        height = 0;
    if (verticalMode && !startsWithCjk()) {
      // measure with swapped specs, then swap the result back for the rotated text
      super.onMeasure(heightMeasureSpec, widthMeasureSpec);
      width = getMeasuredHeight();
      height = getMeasuredWidth();
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      width = getMeasuredWidth();
      height = getMeasuredHeight();
    }
    setMeasuredDimension(width, height);
  }

  public void setCustomText(CharSequence text) {
    if (text == null) return;

    // Line height is the truncated text size in px plus 2; for example, 36.5 px gives 38.
    int textSize = (int) getTextSize() + 2;
    SpannableStringBuilder stringBuilder;
    FixedLineHeightSpan fixedLineHeightSpan;

    // A SpannableStringBuilder passed in gets the span added to it directly rather than to a new
    // builder.
    if (text instanceof SpannableStringBuilder) {
      stringBuilder = (SpannableStringBuilder) text;
      fixedLineHeightSpan =
          new FixedLineHeightSpan(textSize);
    } else {
      stringBuilder = new SpannableStringBuilder(text);
      fixedLineHeightSpan =
          new FixedLineHeightSpan(textSize);
    }

    stringBuilder.setSpan(fixedLineHeightSpan, 0, text.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    );
    setText(stringBuilder);
  }

  @Override
  public void setEms(int ems) {
    // The ems width is applied only when the current text starts with CJK; otherwise the call is
    // ignored.
    if (startsWithCjk()) {
      super.setEms(ems);
    }
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text, type);
    if (verticalMode && !startsWithCjk()) {
      int gravity = getGravity();
      // Bottom vertical gravity is changed to top, keeping the horizontal part, and selects
      // clockwise rotation. Any other gravity selects counter-clockwise rotation.
      if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
        setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
        rotateClockwise = true;
      } else {
        rotateClockwise = false;
      }
    }
  }
}
