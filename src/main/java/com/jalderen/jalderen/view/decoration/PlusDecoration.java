/*
 * Draws a spacer drawable at the bottom edge of most RecyclerView children, centred at one third
 * and two thirds of the usable width, and gives items no extra offsets. It paints in onDrawOver,
 * so it lands above the children, and it skips the pre-layout pass.
 */
package com.jalderen.jalderen.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalderen.jalderen.R;

public class PlusDecoration extends RecyclerView.ItemDecoration {

    private Drawable mPlus;
    public static final int LAST_ROW_CELL_COUNT = 3;

    public PlusDecoration(Context context) {
        mPlus = ContextCompat.getDrawable(context, R.drawable.spacer);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!state.isPreLayout()) {
            drawVertical(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Starts at child 1 and stops before the last three children; for example, 10 children
        // draw under children 1 to 6, and fewer than 5 children draw nothing.
        for (int i = 1; i < childCount - LAST_ROW_CELL_COUNT; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            int halfLeftWidth = mPlus.getIntrinsicWidth() / 2;
            int halfTopHeight = mPlus.getIntrinsicHeight() / 2;
            // Centres the drawable vertically on the child's bottom edge plus its bottom margin.
            int top = child.getBottom() + params.bottomMargin - halfTopHeight;
            int bottom = top + mPlus.getIntrinsicHeight();
            // Only the right padding is subtracted from the width; for example, right 900 and a 20
            // px drawable give horizontal bounds 290 to 310 and 590 to 610.
            int oneThirdFromLeft = right / 3;
            int leftMidLine = oneThirdFromLeft;
            leftMidLine -= halfLeftWidth;
            mPlus.setBounds(leftMidLine, top,
                    leftMidLine + halfLeftWidth * 2, bottom);
            mPlus.draw(c);
            oneThirdFromLeft = right / 3;
            leftMidLine = oneThirdFromLeft * 2;
            leftMidLine -= halfLeftWidth;
            mPlus.setBounds(leftMidLine, top,
                    leftMidLine + halfLeftWidth * 2, bottom);
            mPlus.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Items get no spacing, so the drawable overlaps the edges of the cells.
        outRect.set(0, 0, 0, 0);

    }
}
