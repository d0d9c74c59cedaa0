/*
 * Shows a list of arbitrary objects as rows with a title and a tinted arrow, and a subclass turns
 * each object into its title through getLabel. The activity and list are passed once to the
 * constructor and kept in final fields. getView inflates a row only when the list passes no
 * recycled view, and keeps a ViewHolder in the view's tag. It then tints the arrow and sets the
 * title on every bind.
 */
package hk.ralteto.schoolinkdev.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import hk.selnonor.chw.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListArrowAdapter extends BaseAdapter {

    public final List items;
    public final Activity activity;

    /**
     * The list is stored as given, so later changes by the caller show up only after the list is
     * told the data changed.
     */
    public ObjectListArrowAdapter(FragmentActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position, not the object; subclasses and callers reach the object through
        // items.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.listitem_common_arrow, parent, false);

            vh = new ViewHolder();
            vh.title = view.findViewById(android.R.id.text1);
            vh.arrow = view.findViewById(R.id.arrow);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // The tint is applied again on every bind, recycled rows included, multiplying the arrow
        // image by the app's arrow colour.
        vh.arrow.setColorFilter(ContextCompat.getColor(activity, R.color.arrow_color), PorterDuff.Mode.MULTIPLY);

        // getLabel receives the raw element at this position and is the only way a subclass shapes
        // the row.
        String itemText = getLabel(items.get(position));

        vh.title.setText(itemText);

        return view;
    }

    public abstract String getLabel(Object object);

    public static class ViewHolder {
        public TextView title;
        public ImageView arrow;
    }
}
