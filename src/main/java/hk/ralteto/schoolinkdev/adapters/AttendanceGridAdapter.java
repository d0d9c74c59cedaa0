package hk.ralteto.schoolinkdev.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lesson attendance grid: items come in pairs, a lesson number (shown as text) then the name of
 * the drawable showing its status.
 */
public class AttendanceGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> items;

    public AttendanceGridAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is 40dp in pixels; at density 2.0 each cell is 80 pixels high.
        int height = (int) (40 * context.getResources().getDisplayMetrics().density);
        // convertView is not reused, since a recycled view could be of the other kind.
        View view;
        // Even positions hold lesson numbers and odd ones drawable names, so each pair shows as a
        // number, then its status.
        if (position % 2 == 0) {
            TextView number = new TextView(context);
            number.setGravity(Gravity.CENTER);
            number.setText(items.get(position));
            view = number;
        } else {
            ImageView status = new ImageView(context);
            status.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // getIdentifier gives 0 when no drawable has that name.
            status.setImageResource(context.getResources().getIdentifier(items.get(position), "drawable", context.getPackageName()));
            view = status;
        }
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
