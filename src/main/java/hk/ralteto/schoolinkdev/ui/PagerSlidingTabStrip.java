/*
 * Keeps a horizontal row of text tabs in step with a ViewPager. setViewPager must come before
 * notifyDataSetChanged, since both read the pager; it registers a page listener and builds one tab
 * per adapter page. While the pager scrolls, the listener stores the position and fraction,
 * scrolls the strip to the current tab and redraws. onDraw then slides a 3 dp bar from the current
 * tab toward the next one by that fraction, and subclasses can change where a tab is scrolled to
 * by overriding scrollToChild.
 */
package hk.ralteto.schoolinkdev.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Child 0 is
 * the LinearLayout of tab views; the current tab is underlined in the indicator colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    protected final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    /**
     * The position and offset last reported by the pager; onDraw reads them to place the
     * underline.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's full width when the tabs are narrower than the
        // strip.
        setFillViewport(true);
        // A scroll view skips onDraw by default, but the underline is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.DKGRAY);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // The pager can report a page that has no tab yet, before the tabs are rebuilt;
                // scrolling is skipped in that case.
                if (tabsContainer.getChildCount() > position) {
                    scrollToChild(tabsContainer.getChildAt(position));
                }
                invalidate();
            }
        });
        notifyDataSetChanged();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int padding = dp(16);
        // The adapter is read on every pass, so the pager must already have one when this runs.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            // position is a final copy of i, so each tab's click selects its own page.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // The offset is left as it was; the next onPageScrolled call replaces it.
        currentPosition = pager.getCurrentItem();
        invalidate();
    }

    protected void scrollToChild(View child) {
        // Leaves 52 dp of strip before the current tab's left edge.
        scrollTo(child.getLeft() - dp(52), 0);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // currentPosition can point past the last tab while the tabs are empty or not yet rebuilt;
        // nothing is drawn then.
        if (tabsContainer.getChildCount() <= currentPosition) return;
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages the bar is interpolated: at offset 0.25, moving from a tab spanning 0 to
        // 100 to one spanning 100 to 180, the bar spans 25 to 120.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        // A bar 3 dp tall along the bottom edge of the strip.
        canvas.drawRect(left, getHeight() - dp(3), right, getHeight(), indicatorPaint);
    }
}
