/*
 * Shows each string in items as a list row with a title and an arrow, and lets subclasses supply
 * the holder and any extra per-row binding. getView inflates a row only when the list passes no
 * recycled view, and only then calls createViewHolder and setupHolder. On every call it restyles
 * the arrow, sets the title and calls bindItem. There is no constructor, so items and activity
 * must be set on the public fields before the list asks for rows.
 */
package hk.ralteto.schoolinkdev.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;

import java.util.List;

public abstract class CustomListArrowAdapter extends BaseAdapter {

    public List items;
    public Activity activity;

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself rather than the element, so a caller that needs the string
        // must read items directly.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CustomViewHolder holder;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.listitem_common_arrow, parent, false);
            holder = createViewHolder();
            holder.title = view.findViewById(android.R.id.text1);
            holder.arrow = view.findViewById(R.id.arrow);
            setupHolder(holder);

            view.setTag(holder);
        } else {
            // A recycled row keeps the holder made for it, so setupHolder runs once per inflated
            // row, not once per bind.
            holder = (CustomViewHolder) view.getTag();
        }

        UIHelpers.setArrowStyle(holder.arrow, activity);

        // Every element must be a String; any other type makes this cast throw.
        String itemText = (String) items.get(position);

        holder.title.setText(itemText);

        // bindItem runs after the title text is set, so a subclass can overwrite it or fill in its
        // own holder fields.
        bindItem(holder, position);

        return view;
    }

    public abstract void bindItem(CustomViewHolder holder, int position);

    public abstract CustomViewHolder createViewHolder();

    public abstract void setupHolder(CustomViewHolder holder);

    public static class CustomViewHolder {
        public TextView title;
        public ImageView arrow;
    }
}
