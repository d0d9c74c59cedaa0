// Stand-in for MPAndroidChart's BarChart: a View drawing plain vertical bars, each with its value above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws only bars and their values, with no axes, grid, legend, animation or touch handling,
 * unlike MPAndroidChart.
 */
public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            // When data is null, MPAndroidChart shows its no-data text, but this stub draws
            // nothing.
            return;
        }
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float maxX = 0;
        float maxY = 0;
        for (BarEntry entry : entries) {
            maxX = Math.max(maxX, entry.getX());
            maxY = Math.max(maxY, entry.getY());
        }
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (maxX + 1);
        float textHeight = paint.getFontSpacing();
        float bottom = getHeight() - getPaddingBottom();
        float usable = bottom - getPaddingTop() - textHeight;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            // Each bar spans 70% of its x slot, while MPAndroidChart's default bar width is 0.85.
            float left = getPaddingLeft() + entry.getX() * slot + slot * 0.15f;
            float right = left + slot * 0.7f;
            float top = bottom - (maxY > 0 ? usable * Math.max(entry.getY(), 0) / maxY : 0);
            paint.setColor(set.getColor(i));
            canvas.drawRect(left, top, right, bottom, paint);
            paint.setColor(Color.DKGRAY);
            String value = entry.getY() == (long) entry.getY() ? Long.toString((long) entry.getY()) : Float.toString(entry.getY());
            canvas.drawText(value, (left + right) / 2, top - paint.descent(), paint);
        }
    }
}
