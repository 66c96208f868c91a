/*
 * Reads the theme's listDivider drawable once, reserves its height below each row, and paints it
 * across the list's padded width under each laid-out child. With no divider in the theme, nothing
 * is reserved or drawn.
 */
package com.jalderen.jalderen.view.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under every row of a list whose sticky headers are drawn by
 * StickyRecyclerHeadersDecoration.
 */
public class NotificationStickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public NotificationStickyHeaderDecoration(Context context) {
        // A TypedArray must be recycled after reading, so recycle follows right after getDrawable.
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = attrs.getDrawable(0);
        attrs.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the divider moving with a row while it animates, and
            // bottomMargin places it past the row's margin. For example, bottom 200, margin 4 and
            // translation -10.4 give top 194.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the same null check as onDraw, so the reserved gap and the drawn divider share the
        // intrinsic height.
        outRect.set(0, 0, 0, mDivider == null ? 0 : mDivider.getIntrinsicHeight());
    }
}
