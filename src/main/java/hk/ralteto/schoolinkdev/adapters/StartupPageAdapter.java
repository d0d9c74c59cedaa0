/*
 * Shows StartupPage entries as list rows, each with the page title, a fixed subpage icon and a
 * styled arrow, while the background image stays hidden. Rows are inflated with the activity's
 * layout inflater and recycled through a ViewHolder stored in the view tag.
 */
package hk.ralteto.schoolinkdev.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.StartupPage;

import java.util.List;

public class StartupPageAdapter extends BaseAdapter {

    /**
     * Row views looked up once at inflation and reused when the row is recycled.
     */
    public static class ViewHolder {
        public ImageView backgroundView;
        public TextView titleView;
        public ImageView iconView;
        public ImageView arrowView;
    }

    /**
     * Untyped list whose elements are cast to StartupPage in getView.
     */
    public List pages;
    public FragmentActivity activity;

    public StartupPageAdapter(FragmentActivity activity, List pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listitem_pages, parent, false);
            holder = new ViewHolder();
            holder.backgroundView = convertView.findViewById(R.id.backgroundImage);
            holder.titleView = convertView.findViewById(android.R.id.text1);
            holder.iconView = convertView.findViewById(R.id.categoryIcon);
            holder.arrowView = convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Arrow styling is applied on every bind, including rows that are recycled.
        UIHelpers.setArrowStyle(holder.arrowView, activity);

        StartupPage page = (StartupPage)this.pages.get(position);
        holder.titleView.setText(page.getPageTitle());
        // Visibilities are set on each bind, so any row, recycled or new, ends with the background
        // hidden and the icon and arrow shown.
        holder.backgroundView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.arrowView.setVisibility(View.VISIBLE);

        // load icon
        holder.iconView.setImageResource(R.drawable.ic_subpage);

        return convertView;
    }
}
