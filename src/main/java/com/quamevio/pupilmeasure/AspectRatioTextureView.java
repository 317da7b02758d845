/*
 * Resizes a TextureView so its measured box keeps the width:height ratio given to setAspectRatio
 * while fitting inside the size the parent offers. Until a ratio is set, or if either part is
 * zero, the view takes the full offered size. Setting a ratio requests a new layout pass, so
 * onMeasure applies it.
 */
package com.quamevio.pupilmeasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AspectRatioTextureView extends TextureView {
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AspectRatioTextureView(final Context context) {
        this(context, null);
    }

    public AspectRatioTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 横、縦の比率を設定する。
     *
     * @param width  横の比率
     * @param height 縦の比率
     */
    public void setAspectRatio(final int width, final int height) {
        // Zero is accepted and switches the ratio off again; only negative values throw.
        if (width >= 0 && height >= 0) {
            this.ratioWidth = width;
            this.ratioHeight = height;
            requestLayout();
        } else {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == this.ratioWidth || 0 == this.ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Picks the limiting side: offered 1080x1920 with ratio 3:4 gives 1920*3/4 = 1440,
            // which is more than 1080, so the width stays 1080 and the height becomes 1080*4/3 =
            // 1440. Integer division truncates any fraction.
            if (width < height * this.ratioWidth / this.ratioHeight) {
                setMeasuredDimension(width, width * this.ratioHeight / this.ratioWidth);
            } else {
                setMeasuredDimension(height * this.ratioWidth / this.ratioHeight, height);
            }
        }
    }
}
