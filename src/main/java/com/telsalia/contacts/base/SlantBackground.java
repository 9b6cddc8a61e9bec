/*
 * Paints bottomColor over the whole bounds, then fills in topColor the shape from the top edge
 * down to the slanted line. With the builder's 50/50 defaults the split is a horizontal line at
 * mid-height. Both colours default to 0, which is fully transparent. The drawable's alpha scales
 * each colour's own alpha, and setColorFilter applies to both fills.
 */
package com.telsalia.contacts.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A two-colour background split by a slanted line. left/right: where the line meets the left and
 * right edges, in percent of the height; topColor above the line, bottomColor below it.
 */
public class SlantBackground extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int alpha = 255;
    private final int left, right, topColor, bottomColor;

    private SlantBackground(Builder b) {
        left = b.left;
        right = b.right;
        topColor = b.topColor;
        bottomColor = b.bottomColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int left = 50, right = 50, topColor, bottomColor;

        public Builder left(int percent) {
            left = percent;
            return this;
        }

        public Builder right(int percent) {
            right = percent;
            return this;
        }

        public Builder topColor(int color) {
            topColor = color;
            return this;
        }

        public Builder bottomColor(int color) {
            bottomColor = color;
            return this;
        }

        public Drawable build() {
            return new SlantBackground(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // For a height of 200 and left 30, the line meets the left edge 60 pixels below the top.
        float yLeft = r.top + r.height() * left / 100f;
        float yRight = r.top + r.height() * right / 100f;
        paint.setColor(bottomColor);
        // setColor resets the paint alpha from the colour, so the alpha is set after it. A colour
        // alpha of 200 with setAlpha(128) gives 200 × 128 / 255 = 100.
        paint.setAlpha(Color.alpha(bottomColor) * alpha / 255);
        canvas.drawRect(r, paint);
        path.reset();
        path.moveTo(r.left, r.top);
        path.lineTo(r.right, r.top);
        path.lineTo(r.right, yRight);
        path.lineTo(r.left, yLeft);
        path.close();
        // Drawn second, so the top colour covers the bottom fill above the line.
        paint.setColor(topColor);
        paint.setAlpha(Color.alpha(topColor) * alpha / 255);
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored here and applied on the next draw.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
