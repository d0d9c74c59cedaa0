/*
 * Lists the child pages of a portfolio page and drills down on taps. onActivityCreated reads
 * parentPageID from the arguments, loads that page and its children, and binds them to listView
 * through PagesAdapter. Tapping a child that has children of its own pushes another instance of
 * this list for that child. Otherwise PortfolioPagesFragment is pushed with the child's pageID.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioPages;

import java.util.List;

public class PortfolioPageListFragment extends BaseListFragment implements AdapterView.OnItemClickListener
{
    /**
     * Set in onActivityCreated and read by onResume for the title. The arguments must therefore
     * carry parentPageID.
     */
    public PortfolioPages parentPage;
    public ListView listView;
    /**
     * Raw list of PortfolioPages. The adapter and the click handler both cast each element by
     * position.
     */
    public List subPages;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        parentPage = PortfolioPages.findPage(getArguments().getInt("parentPageID"));
        subPages = PortfolioPages.findSubPages(args.getInt("parentPageID"));

        // listView comes from onCreateView, which runs before this method, so the adapter and the
        // click listener can be attached here.
        listView.setAdapter(new PagesAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.list_pages, null);

        listView = (ListView) view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Bundle args;
        // The click reads subPages by position directly, because the adapter's getItem returns
        // only the position.
        PortfolioPages pageModel = (PortfolioPages) subPages.get(position);
        // Children are looked up through Pages.findSubPages with the tapped page's ID. Any result
        // means one more list level.
        if (Pages.findSubPages(pageModel.pageID).size() > 0)
        {
            Fragment frg = new PortfolioPageListFragment();

            args = new Bundle();
            args.putInt("parentPageID", pageModel.pageID);

            frg.setArguments(args);
            pushFragment(frg);
        }
        else
        {
            Fragment frg = new PortfolioPagesFragment();

            args = new Bundle();
            args.putInt("pageID", pageModel.pageID);

            frg.setArguments(args);
            pushFragment(frg);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setTitleText(parentPage.getPageTitle());
    }

    public class PagesAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return subPages.size();
        }

        @Override
        public Object getItem(int i)
        {
            // Returns the position itself rather than a page, so callers read subPages instead.
            return i;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null)
            {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_pages, parent, false);
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(android.R.id.text1);
                holder.categoryIcon = (ImageView) convertView.findViewById(R.id.categoryIcon);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Applies the arrow style on every bind, recycled rows included.
            UIHelpers.setArrowStyle(holder.arrowIcon, getContext());

            PortfolioPages pageModel = (PortfolioPages) subPages.get(position);

            holder.titleText.setText(pageModel.getPageTitle());
            holder.categoryIcon.setImageResource(R.drawable.ic_subpage);

            return convertView;
        }
    }

    /**
     * Caches the three child views of one list row.
     */
    public static class ViewHolder
    {
        public ImageView categoryIcon;
        public TextView titleText;
        public ImageView arrowIcon;
    }
}
