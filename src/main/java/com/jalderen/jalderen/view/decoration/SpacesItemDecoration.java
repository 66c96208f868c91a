package com.jalderen.jalderen.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts half the space on every side of each cell, so neighbouring cells are the whole space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpace;

    public SpacesItemDecoration(int space) {
        mHalfSpace = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
    }
}
