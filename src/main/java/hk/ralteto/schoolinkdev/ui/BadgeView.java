package hk.ralteto.schoolinkdev.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A rounded label shown over a corner or side of a target view. The target is put in a
 * FrameLayout that takes its place, and the badge is laid over it; it starts hidden.
 * Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre, 6 left, 7 right.
 */
public class BadgeView extends TextView {

    private static final int[] POSITIONS = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER,
            Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER_VERTICAL | Gravity.RIGHT};

    /**
     * One drawable is kept, so setBadgeBackgroundColor changes the colour in place and keeps the
     * rounded corners.
     */
    private final GradientDrawable background = new GradientDrawable();
    private final FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private View overlayTarget;
    private int overlayLeft;

    /**
     * With a null target, or a target that has no parent yet, the badge is built but added
     * nowhere, and the caller has to place it.
     */
    public BadgeView(Context context, View target) {
        super(context);
        int padding = dp(5);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        background.setCornerRadius(dp(8));
        background.setColor(Color.RED);
        setBackground(background);
        setVisibility(View.GONE);
        // Position 7 is right and vertically centred; it is set before the badge is added, so the
        // FrameLayout gets these params.
        setBadgePosition(7);
        ViewGroup parent = target == null ? null : (ViewGroup) target.getParent();
        if (parent != null) {
            FrameLayout container = new FrameLayout(context);
            // The index and the layout params are read before removeView, so the container takes
            // the target's exact slot and size in the parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, targetParams);
            container.addView(target);
            container.addView(this, layoutParams);
        }
    }

    /**
     * A badge drawn in the overlay of the target's parent, just after the target's text, which
     * starts leftPadding from the target's left; the parent's children stay as they are (a radio
     * group keeps its buttons as direct children).
     */
    public static BadgeView create(Context context, View target, int leftPadding) {
        // A null target makes the constructor wrap nothing; this badge lives only in the overlay.
        BadgeView badge = new BadgeView(context, null);
        badge.overlayTarget = target;
        badge.overlayLeft = leftPadding;
        ((ViewGroup) target.getParent()).getOverlay().add(badge);
        // An overlay neither measures nor lays out its views, so the badge is placed by hand each
        // time the target is laid out.
        target.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> badge.layOver());
        return badge;
    }

    private void layOver() {
        // UNSPECIFIED gives the badge its natural size: the text plus its padding.
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        View target = overlayTarget;
        // A target that is not a TextView has no text width, so the badge sits overlayLeft plus 8
        // dp from the target's left.
        float textWidth = target instanceof TextView ? ((TextView) target).getPaint().measureText(((TextView) target).getText().toString()) : 0;
        // At density 2, with the target's left at 10, leftPadding 40 and 60 px of text, left = 10
        // + 40 + 60 + 16 = 126.
        int left = target.getLeft() + overlayLeft + (int) textWidth + dp(8);
        // Centred on the target's height: a target 48 high and a badge 30 high give top = target
        // top + 9.
        int top = target.getTop() + (target.getHeight() - getMeasuredHeight()) / 2;
        layout(left, top, left + getMeasuredWidth(), top + getMeasuredHeight());
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Positions run from 1 to 7, as listed in the class comment; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBadgePosition(int position) {
        layoutParams.gravity = POSITIONS[position - 1];
        setLayoutParams(layoutParams);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setPaymentAmount(float amount) {
        // Locale.US keeps "." and ASCII digits on every device; 12.5 becomes "$12.50".
        setText(String.format(Locale.US, "$%.2f", amount));
        // A new text changes the width, and only an overlay badge must be placed again by hand; a
        // framed badge is laid out by its FrameLayout.
        if (overlayTarget != null) layOver();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Shown while it has text. */
    public void update() {
        // An empty text hides the badge, and any other text shows it.
        setVisibility(getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
