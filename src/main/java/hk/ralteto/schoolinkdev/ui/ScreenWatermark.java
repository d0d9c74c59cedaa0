/*
 * Draws text as a full-size child added to the activity's content view, so it paints over the
 * views added to that view before it. show and hide add and remove that child. The public fields
 * are read at every draw, so a change to them shows at the next draw.
 */
package hk.ralteto.schoolinkdev.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One line of text drawn over the whole activity at a fraction of its height, turned by angle
 * degrees; it takes no touches.
 */
public class ScreenWatermark extends View {

    public int color = Color.GRAY;
    public int textSize = 22;
    public String text = "";
    public int gravity = Gravity.CENTER;
    public int angle = 0;

    private final Activity activity;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float verticalPosition = 0.5f;

    public ScreenWatermark(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setVerticalPosition(float position) {
        verticalPosition = position;
    }

    public void show() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The parent check makes a repeated show do nothing, instead of adding a view that already
        // has a parent.
        if (root != null && getParent() == null) {
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        // textSize is in sp and is turned into pixels at every draw.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        // Only the horizontal bits pick the alignment; anything but LEFT or RIGHT, CENTER
        // included, centres the text.
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x;
        if (horizontal == Gravity.LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = 0;
        } else if (horizontal == Gravity.RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth();
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = getWidth() / 2f;
        }
        // A fraction of the height: 0.5 puts the line halfway down.
        float y = getHeight() * verticalPosition;
        canvas.save();
        // The text turns counter-clockwise for a positive angle, about the horizontal centre at
        // height y, whatever the alignment.
        canvas.rotate(-angle, getWidth() / 2f, y);
        // With TOP, y moves down by the ascent, which is negative, so the top of the text sits at
        // y instead of its baseline.
        canvas.drawText(text, x, (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? y - paint.ascent() : y, paint);
        canvas.restore();
    }
}
