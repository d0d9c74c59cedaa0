/*
 * Lists the booking sub-pages of one parent page, whose ID arrives as the parentPageID argument.
 * onCreateView inflates the layout and finds the list view. onActivityCreated then looks up the
 * parent page and its sub-pages and attaches the adapter, and onResume titles the screen with the
 * parent page's title. Tapping a sub-page opens another list like this one when it has sub-pages
 * of its own, and the page screen otherwise, so nested pages can be walked to any depth.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.booking.BookingPages;

import java.util.List;

public class BookingPageListFragment extends BaseListFragment implements AdapterView.OnItemClickListener  {
    public ListView listView;
    public BookingPages parentPage;
    public List subPages;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both lookups use the same parentPageID. If the argument is absent, getInt yields 0.
        parentPage = BookingPages.findPage(getArguments().getInt("parentPageID"));
        subPages = BookingPages.findSubPages((getArguments().getInt("parentPageID")));

        // The adapter reads subPages directly, so subPages must be filled before the adapter is
        // attached.
        listView.setAdapter(new PagesAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent. listView has to be found here because
        // onActivityCreated uses it next.
        View v = inflater.inflate(R.layout.list_pages, null);
        listView = v.findViewById(android.R.id.list);
        return v;
    }

    // Answering click events from listview
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookingPages page = (BookingPages)subPages.get(position);
        // A sub-page with booking sub-pages of its own opens a deeper list, as in the booking menu.
        if (BookingPages.findSubPages(page.pageID).size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("parentPageID", page.pageID);
            Fragment fragment = new BookingPageListFragment();
            fragment.setArguments(bundle);
            pushFragment(fragment);
        }
        else {
            // A sub-page with no sub-pages of its own opens the page screen, keyed by its own
            // pageID.
            Bundle bundle = new Bundle();
            bundle.putInt("pageID", page.pageID);
            Fragment fragment = new BookingPagesFragment();
            fragment.setArguments(bundle);
            pushFragment(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // parentPage was looked up in onActivityCreated, which runs before the first onResume.
        setTitleText(parentPage.getPageTitle());
    }

    public class PagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return subPages.size();
        }

        @Override
        public Object getItem(int position) {
            // This returns the position number rather than the page; getView reads the page
            // straight from subPages instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled views reuse the holder stored in their tag. Every bound row sets its title
            // and the same sub-page icon, so no stale content carries over.
            ViewHolder holder;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listitem_pages, parent, false);
                holder = new ViewHolder();
                holder.title = view.findViewById(android.R.id.text1);
                holder.categoryIcon = view.findViewById(R.id.categoryIcon);
                holder.arrow = view.findViewById(R.id.arrow);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder)view.getTag();
            }

            // Set arrow icon
            UIHelpers.setArrowStyle(holder.arrow, getContext());

            // Set data
            BookingPages page = (BookingPages)subPages.get(position);
            holder.title.setText(page.getPageTitle());

            holder.categoryIcon.setImageResource(R.drawable.ic_subpage);
            return view;
        }
    }

    /**
     * Caches one sub-page row's child views in the row's tag.
     */
    public static class ViewHolder {
        public TextView title;
        public ImageView arrow;
        public ImageView categoryIcon;
    }
}
