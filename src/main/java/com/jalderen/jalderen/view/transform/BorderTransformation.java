/*
 * A Picasso transformation that puts the source image inside a frame. It returns a new ARGB_8888
 * bitmap the same size as the source. The drawable resource is recoloured to one flat colour and
 * stretched over the whole area, then the source is scaled into a rectangle inset on each side by
 * a border converted from dp to pixels. The source is recycled once it has been drawn, and the key
 * lets Picasso's cache tell apart copies with different frames.
 */
package com.jalderen.jalderen.view.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Transformation;

/**
 * Frames the image: the drawable, tinted with the colour, fills the whole picture, and the image
 * is drawn on it inset by the border width, so the tinted shape shows around it.
 */
public class BorderTransformation implements Transformation {

    private static final float BORDER_DP = 3;

    private final Context mContext;
    private final int mDrawableRes;
    private final int mColor;
    private final int mBorderWidth;

    public BorderTransformation(Context context, int drawableRes, int color) {
        mContext = context.getApplicationContext();
        mDrawableRes = drawableRes;
        mColor = color;
        // The dp value is scaled by screen density and rounded: density 2.0 gives round(6.0) = 6
        // px, and density 1.5 gives round(4.5) = 5 px.
        mBorderWidth = Math.round(BORDER_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // mutate() gives this drawable its own state, so the colour filter set next does not
        // change other users of the same resource.
        Drawable frame = ContextCompat.getDrawable(mContext, mDrawableRes).mutate();
        // SRC_IN keeps the drawable's alpha, which is its shape, and replaces every visible pixel
        // with mColor.
        frame.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        frame.setBounds(0, 0, width, height);
        frame.draw(canvas);

        // A null source rect means the whole source is scaled into the inset rect. For a 100×100
        // source with a 6 px border, the image fills 6..94, which is 88×88. FILTER_BITMAP_FLAG
        // smooths that scaling.
        canvas.drawBitmap(source, null,
                new Rect(mBorderWidth, mBorderWidth, width - mBorderWidth, height - mBorderWidth), new Paint(Paint.FILTER_BITMAP_FLAG));

        // Picasso expects the source to be recycled when a transformation returns a different
        // bitmap.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso caches results under this key together with the request, so two transformations
        // with the same drawable and colour share cached bitmaps.
        return "BorderTransformation(drawableRes=" + mDrawableRes + ", color=" + mColor + ")";
    }
}
