/*
 * Shows a student's portfolio as swipeable tabs, one per year. onCreateView sets up the pager and
 * tab strip first. onActivityCreated then picks the user, shows progress and fetches that user's
 * years. On success a FragmentStatePagerAdapter is attached. Each page is a PortfolioListFragment
 * given its year and the user as serialized arguments, and each tab is titled with the year's
 * name.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.managers.AppManager.Callback;
import hk.ralteto.schoolinkdev.managers.PortfolioManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioYear;
import hk.ralteto.schoolinkdev.ui.CenterablePageSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class PortfolioPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    public ViewPager pager;
    public PortfolioListPageAdapter pagerAdapter;
    public CenterablePageSlidingTabStrip tabStrip;
    /**
     * Index of the selected page, updated by onPageSelected. It stays -1 until a page is selected.
     */
    public int currentPage = -1;
    public AppUser user;
    /**
     * Raw list of PortfolioYear objects. It is empty until the fetch succeeds, and getCount,
     * getItem and getPageTitle read it by position.
     */
    public ArrayList years;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Starts from the default user. A userID or a serialized appUser in the arguments then
        // replaces it, with userID taking priority.
        user = AppUser.getDefaultUser();

        if (getArguments() != null)
        {
            if (getArguments().containsKey("userID"))
            {
                user = AppUser.findUser(getArguments().getInt("userID"));
            }
            else if (getArguments().containsKey("appUser"))
            {
                user = (AppUser) getArguments().getSerializable("appUser");
            }
        }

        years = new ArrayList();

        showProgress();

        PortfolioManager.getPortfolioYears(user.userID, new Callback<List<PortfolioYear>>() {
            @Override
            public void onFailure(int httpStatusCode, String errMsg) {
                // A failed fetch only hides the progress indicator. The pager gets no adapter and
                // stays blank.
                hideProgress();
            }

            @Override
            public void onSuccess(List<PortfolioYear> portfolioYears) {
                hideProgress();

                // An empty or missing year list, or a screen already left, sets no adapter, so the
                // pager and tabs stay blank.
                if (portfolioYears == null || portfolioYears.size() == 0 || !isAdded()) {
                    return;
                }

                // Copies the years into a new list, so the adapter reads this fragment's own list
                // object rather than the callback's.
                years = new ArrayList<>(portfolioYears);

                // Uses the child fragment manager, because the page fragments live inside this
                // fragment.
                pagerAdapter = new PortfolioListPageAdapter(getChildFragmentManager());
                pager.setAdapter(pagerAdapter);

                // Links the tab strip after the adapter is set, so the strip can read the page
                // titles.
                tabStrip.setViewPager(pager);

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_attendance_pager, null);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);

        tabStrip = (CenterablePageSlidingTabStrip) view.findViewById(R.id.tabs);

        return view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    public class PortfolioListPageAdapter extends FragmentStatePagerAdapter {

        public PortfolioListPageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return years.size();
        }

        /**
         * Builds a fresh list fragment for the position. The state pager adapter may destroy and
         * recreate pages as the user swipes, so everything a page needs is passed in its
         * arguments.
         */
        @Override
        public Fragment getItem(int position) {
            PortfolioYear year = (PortfolioYear) years.get(position);

            Bundle bundle = new Bundle();
            bundle.putSerializable("year", year);
            bundle.putSerializable("appUser", user);

            Fragment fragment = new PortfolioListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((PortfolioYear) years.get(position)).getName();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.portfolio_list);
    }
}
