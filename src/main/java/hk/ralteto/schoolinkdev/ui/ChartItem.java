package hk.ralteto.schoolinkdev.ui;

import android.content.Context;
import android.view.View;

/**
 * One chart in a list of charts; it builds its own row view.
 */
public abstract class ChartItem {

    /**
     * convertView is null or a view to reuse; the subclass decides what it accepts.
     */
    public abstract View getView(Context context, View convertView);
}
