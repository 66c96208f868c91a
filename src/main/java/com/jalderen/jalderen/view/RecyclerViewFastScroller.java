package com.jalderen.jalderen.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A handle along the list's side that is dragged to scroll the list, with a bubble that shows the
 * text the adapter gives for the row scrolled to. The rail behind the handle is shown and hidden
 * with the scroller.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    /**
     * Implemented by an adapter to tell what the bubble shows for a row.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int position);
    }

    private TextView mBubble;
    private View mHandle;
    private View mRail;
    private RecyclerView mRecyclerView;
    private int mHeight;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // While dragging, the finger places the handle.
            if (mHandle == null || mHandle.isSelected()) {
                return;
            }
            int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
            float proportion = scrollable <= 0 ? 0f : (float) recyclerView.computeVerticalScrollOffset() / scrollable;
            setHandleAndBubblePosition(mHeight * proportion);
        }
    };

    public RecyclerViewFastScroller(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates the layout holding the bubble (a TextView) and the handle into this view.
     */
    public void setViewsToUse(int layoutResId, int bubbleResId, View railView, int handleResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        mBubble = (TextView) findViewById(bubbleResId);
        mBubble.setVisibility(INVISIBLE);
        mHandle = findViewById(handleResId);
        mRail = railView;
        mRail.setVisibility(getVisibility());
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mRail != null) {
            mRail.setVisibility(visibility);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mHandle == null || mRecyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the handle's column starts a drag; the hidden bubble's space lets touches
                // through to the list.
                if (event.getX() < mHandle.getX()) {
                    return false;
                }
                mHandle.setSelected(true);
                mBubble.setVisibility(VISIBLE);
                // fall through: the touch itself places the handle
            case MotionEvent.ACTION_MOVE:
                setHandleAndBubblePosition(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandle.setSelected(false);
                mBubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float y) {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || mHeight == 0) {
            return;
        }
        float proportion = Math.max(0f, Math.min(y / mHeight, 1f));
        int position = Math.round(proportion * (adapter.getItemCount() - 1));
        mRecyclerView.scrollToPosition(position);
        if (adapter instanceof BubbleTextGetter) {
            mBubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
        }
    }

    private void setHandleAndBubblePosition(float y) {
        int handleHeight = mHandle.getHeight();
        mHandle.setY(clamp(y - handleHeight / 2f, mHeight - handleHeight));
        int bubbleHeight = mBubble.getHeight();
        mBubble.setY(clamp(y - bubbleHeight, mHeight - bubbleHeight));
    }

    private static float clamp(float value, float max) {
        return Math.max(0f, Math.min(value, max));
    }
}
