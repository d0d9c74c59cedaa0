/*
 * Wraps a list of bar entries in one chart data set, built once in the constructor, and shows it
 * under its title in a vertical row. getView reuses the row the list hands back, and only sets the
 * title and data on it.
 */
package hk.ralteto.schoolinkdev.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;

/**
 * A labelled bar chart, bar i in colour i.
 */
public class MultiBarChartItem extends ChartItem {

    private final String label;
    /**
     * Built once, so every getView call hands the same BarData to whichever chart draws this row.
     */
    private final BarData data;

    public MultiBarChartItem(String label, ArrayList<BarEntry> entries, int[] colors) {
        this.label = label;
        BarDataSet dataSet = new BarDataSet(entries, label);
        dataSet.setColors(colors);
        this.data = new BarData(dataSet);
    }

    @Override
    public View getView(Context context, View convertView) {
        // The cast expects convertView, when not null, to be a layout this method built earlier,
        // with the title as child 0 and the chart as child 1.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            // 8 dp in pixels, used both as the padding and as the unit of the chart's height.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new TextView(context));
            // The chart is 18 paddings tall, which is 144 dp; at density 2 the padding is 16 px,
            // so the chart is 16 × 18 = 288 px.
            layout.addView(new BarChart(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 18));
        }
        ((TextView) layout.getChildAt(0)).setText(label);
        ((BarChart) layout.getChildAt(1)).setData(data);
        return layout;
    }
}
