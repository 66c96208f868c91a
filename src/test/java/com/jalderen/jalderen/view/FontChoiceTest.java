/*
 * Checks that the fontChoice attribute decides the typeface style of a JalderenTextView. It builds
 * a Robolectric attribute set with or without the attribute, creates a view from it and reads its
 * typeface style back.
 */
package com.jalderen.jalderen.view;

import android.graphics.Typeface;

import com.jalderen.jalderen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FontChoiceTest {

    @Test
    public void fontChoiceAttributeSetsTheTypefaceStyle() {
        assertEquals(Typeface.BOLD_ITALIC, style("bold_italic"));
        assertEquals(Typeface.BOLD, style("bold"));
        assertEquals(Typeface.NORMAL, style(null));
    }

    /** The style of a JalderenTextView inflated with this fontChoice, or with none for null. */
    private static int style(String choice) {
        AttributeSetBuilder attributes = Robolectric.buildAttributeSet();
        if (choice != null) {
            attributes.addAttribute(R.attr.fontChoice, choice);
        }
        Typeface typeface = new JalderenTextView(RuntimeEnvironment.getApplication(), attributes.build()).getTypeface();
        // A null typeface counts as NORMAL. The case with no attribute then passes whether the
        // view leaves its typeface unset or sets a plain one.
        return typeface == null ? Typeface.NORMAL : typeface.getStyle();
    }
}
