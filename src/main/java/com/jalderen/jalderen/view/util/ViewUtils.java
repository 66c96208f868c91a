package com.jalderen.jalderen.view.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    /**
     * Shows the soft keyboard for the view, or hides it from the view's window.
     */
    public static void toggleKeyboard(Context context, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The typeface for a fontChoice attribute value, which is a Typeface style (NORMAL, BOLD,
     * ITALIC or BOLD_ITALIC); null for any other value, so the view keeps its default.
     */
    public static Typeface getCustomFontChoice(Context context, int choice) {
        switch (choice) {
            case Typeface.NORMAL:
            case Typeface.BOLD:
            case Typeface.ITALIC:
            case Typeface.BOLD_ITALIC:
                return Typeface.defaultFromStyle(choice);
            default:
                return null;
        }
    }
}
