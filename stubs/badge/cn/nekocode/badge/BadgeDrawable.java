// Stand-in for nekocode Badge's BadgeDrawable (cn.nekocode.badge): one line of text on a rounded shape.
package cn.nekocode.badge;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BadgeDrawable extends Drawable {
    public static final int TYPE_ONLY_ONE_TEXT = 1 << 1;

    private final Builder config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shape = new RectF();

    private BadgeDrawable(Builder config) {
        this.config = config;
        paint.setTextSize(config.textSize);
    }

    private float textWidth() {
        return config.text1 == null ? 0 : paint.measureText(config.text1);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(config.paddingLeft + textWidth() + config.paddingRight);
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(config.paddingTop + metrics.descent - metrics.ascent + config.paddingBottom);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = Math.min(bounds.width(), getIntrinsicWidth());
        float height = Math.min(bounds.height(), getIntrinsicHeight());
        shape.set(bounds.exactCenterX() - width / 2, bounds.exactCenterY() - height / 2,
                bounds.exactCenterX() + width / 2, bounds.exactCenterY() + height / 2);
        paint.setColor(config.badgeColor);
        canvas.drawRoundRect(shape, config.cornerRadius, config.cornerRadius, paint);
        if (config.text1 != null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            paint.setColor(config.textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(config.text1, shape.centerX(), shape.centerY() - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private float paddingLeft, paddingTop, paddingRight, paddingBottom;
        private float cornerRadius;
        private float textSize = 12;
        private int textColor = 0xFFFFFFFF;
        private int badgeColor = 0xFFCC3333;
        private String text1;

        public Builder() {
        }

        /** Only {@link #TYPE_ONLY_ONE_TEXT} is drawn. */
        public Builder type(int type) {
            // Drops its argument, so every badge is drawn as one text on a rounded shape. In
            // nekocode Badge the type picks the layout, such as a number or two texts.
            return this;
        }

        /** {@code center} separates two texts, which the one-text badge does not have. */
        public Builder padding(float left, float top, float right, float bottom, float center) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            return this;
        }

        public Builder cornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder textSize(float size) {
            textSize = size;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder badgeColor(int color) {
            badgeColor = color;
            return this;
        }

        public Builder text1(String text) {
            text1 = text;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(this);
        }
    }
}
