/*
 * A SwitchCompat that can apply a custom typeface named by a fontChoice XML attribute. Each of the
 * three constructors defers to the superclass, then runs setup. setup resolves the choice through
 * ViewUtils.getCustomFontChoice and sets the font only when a typeface comes back.
 */
package com.jalderen.jalderen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.util.ViewUtils;

public class JalderenSwitch extends SwitchCompat {

    public JalderenSwitch(Context context) {
        // Created in code with no attributes, so no custom font is applied.
        super(context);
        setup(context, null);
    }


    public JalderenSwitch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup(context, attributeSet);
    }


    public JalderenSwitch(Context context, AttributeSet attributeSet, int styleRes) {
        super(context, attributeSet, styleRes);
        setup(context, attributeSet);
    }

    /** -- Setup helpers. */

    private void setup(Context context, AttributeSet attributeSet) {
        if (null == attributeSet || null == context) {
            return;
        }

        // Only attributes present in XML appear in the index list walked below.
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.JalderenSwitch);
        for (int i = 0; i < attrs.getIndexCount(); ++i) {
            int attr = attrs.getIndex(i);
            // index 0 of the styleable holds the custom font choice
            if (attr == R.styleable.JalderenSwitch_fontChoice) {
                // -1 means the attribute gave no usable value, so the font is left alone.
                int choice = attrs.getInt(attr, -1);

                if (-1 != choice) {
                    setCustomFontChoice(context, choice);
                }
            }
        }

        // Recycled after the loop, once no further attribute reads are needed.
        attrs.recycle();
    }


    private void setCustomFontChoice(Context context, int choice) {
        Typeface typeface = ViewUtils.getCustomFontChoice(context, choice);

        if (null != typeface) {
            setTypeface(typeface);
        }
    }
}
