package com.dalvevel.dominocounter.help;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shrinks its text to fit its width, from the size set in the layout down to a
 * third of it.
 */
public class AutoResizeTextView extends TextView {

    private final int maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = (int) getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resize();
    }

    private void resize() {
        // onTextChanged already runs inside TextView's constructor, before maxTextSize is set.
        if (maxTextSize > 0) {
            ViewUtil.resizeText(this, maxTextSize, maxTextSize / 3);
        }
    }
}
