package hk.ralteto.schoolinkdev.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * Tab strip whose tabs are centred when they fit, and whose current tab is scrolled to the middle
 * when they don't.
 */
public class CenterablePageSlidingTabStrip extends PagerSlidingTabStrip {

    public CenterablePageSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tab row fills the viewport, so this centres the tabs while all of them fit.
        tabsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void scrollToChild(View child) {
        // This scrolls so that the tab's centre lands on the strip's centre; HorizontalScrollView
        // keeps the scroll within the row's ends.
        scrollTo(child.getLeft() + child.getWidth() / 2 - getWidth() / 2, 0);
    }
}
