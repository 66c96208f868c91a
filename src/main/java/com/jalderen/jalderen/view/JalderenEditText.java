/*
 * An EditText that can take its font from a fontChoice attribute in layout XML. Every constructor
 * runs the matching super constructor and then setup. setup looks up the attribute and applies the
 * typeface from ViewUtils.getCustomFontChoice. A null typeface leaves the default font. The class
 * is final, so this font handling cannot be changed by subclassing.
 */
package com.jalderen.jalderen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.view.util.ViewUtils;

public final class JalderenEditText extends EditText {

    /**
     * ----------------------------------------
     * -- Construction.
     * ----------------------------------------
     */


    public JalderenEditText(Context context) {
        // Without an AttributeSet, setup exits early and the field keeps its default typeface.
        super(context);
        setup(context, null);
    }


    public JalderenEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setup(context, attributeSet);
    }


    public JalderenEditText(Context context, AttributeSet attributeSet, int styleRes) {
        super(context, attributeSet, styleRes);
        setup(context, attributeSet);
    }


    /**
     * Marked for API 21 because only from that level does EditText offer the defStyleRes
     * constructor.
     */
    @TargetApi(21)
    public JalderenEditText(Context context, AttributeSet attributeSet, int styleRes, int defaultStyleRes) {
        super(context, attributeSet, styleRes, defaultStyleRes);
        setup(context, attributeSet);
    }

    /**
     * ----------------------------------------
     * -- Setup helpers.
     * ----------------------------------------
     */

    private void setup(Context context, AttributeSet attributeSet) {
        if (null == attributeSet || null == context) {
            return;
        }

        // The styleable named here must declare fontChoice, or the index comparison below never
        // matches.
        TypedArray attrs = context.obtainStyledAttributes(attributeSet, R.styleable.JalderenEditText);
        for (int i = 0; i < attrs.getIndexCount(); ++i) {
            int attr = attrs.getIndex(i);
            // index 0 of the styleable holds the custom font choice
            if (attr == R.styleable.JalderenEditText_fontChoice) {
                // A missing or unreadable value yields -1, which is then ignored.
                int choice = attrs.getInt(attr, -1);

                if (-1 != choice) {
                    setCustomFontChoice(context, choice);
                }
            }
        }

        // Recycling releases the shared TypedArray, so no attribute can be read after this point.
        attrs.recycle();
    }


    private void setCustomFontChoice(Context context, int choice) {
        Typeface typeface = ViewUtils.getCustomFontChoice(context, choice);

        if (null != typeface) {
            setTypeface(typeface);
        }
    }

}
