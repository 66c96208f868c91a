package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdView, a banner ad view for layouts. No ad is fetched: loadAd
 * shows a plain placeholder banner, a grey strip 50dp high with the text "Ad".
 */
public class AdView extends FrameLayout {

    private static final int BANNER_HEIGHT_DP = 50;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.GRAY);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BANNER_HEIGHT_DP,
                getResources().getDisplayMetrics());
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }
}
