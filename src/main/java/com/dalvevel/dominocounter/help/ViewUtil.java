package com.dalvevel.dominocounter.help;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Utilities for views.
 */
public class ViewUtil {

    /**
     * No instances.
     */
    private ViewUtil() {
    }

    public static void resizeText(TextView textView, int maxTextSize, int minTextSize) {
        // The view's own paint, so the size set below applies to this measurement.
        Paint testPaint = textView.getPaint();

        // Get the desired text area size
        int targetWidth = textView.getWidth();

        if (targetWidth == 0) return;

        // Set the text size to the maximum before measuring
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) maxTextSize);

        // Get the text bounds
        float textWidth = testPaint.measureText(textView.getText().toString());

        // E.g. width 200, text 400 at max 40 gives ratio 0.5 and size 20, floored at minTextSize.
        // Empty text gives an infinite ratio and keeps max.
        float ratio = (float) targetWidth / textWidth;

        if (ratio > 1.0f) return;

        // Update the text size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(minTextSize, maxTextSize * ratio));
    }
}
