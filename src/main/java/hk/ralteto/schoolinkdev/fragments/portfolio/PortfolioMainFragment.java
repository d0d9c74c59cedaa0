/*
 * Builds the portfolio entry menu for the logged-in user and, when a userID argument is given, for
 * a viewed user as well. onActivityCreated fetches the portfolio config, and buildMenu turns its
 * flags and the customer settings into a list of label strings. buildMenu then fetches the custom
 * pages and appends their names before setting the adapter. The labels also serve as dispatch
 * keys: onItemClick compares the tapped label with each fixed string and treats anything unmatched
 * as a page, found by its offset from the end of menuItems. onResume sets the title from the
 * portfolio settings and the viewed user's name.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.PortfolioCallback;
import hk.ralteto.schoolinkdev.managers.PortfolioManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioPages;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioSettings;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PortfolioMainFragment extends BaseCommonListFragment implements Serializable {
    /**
     * User whose portfolio is opened from the menu; set only from a userID argument, and null when
     * the login user views their own.
     */
    public AppUser viewUser;
    public AppUser loginUser;
    /**
     * Display labels in order; onItemClick matches rows by these strings, so a label added twice
     * leads to the same screen from both rows.
     */
    public ArrayList menuItems;
    // Whether the report order menu item is shown
    public boolean reportOrderEnabled = false;
    /**
     * PortfolioPages fetched for the menu; their names are the last entries of menuItems.
     */
    public List pageList;

    public class PortfolioMainAdapter extends BaseAdapter {
        /**
         * Count shown on the approve-records row; fixed for the adapter's lifetime, so a new count
         * needs a new adapter.
         */
        public final int pendingCount;

        public PortfolioMainAdapter(int count) {
            this.pendingCount = count;
        }

        @Override
        public final int getCount() {
            return menuItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            String value = (String) menuItems.get(position);
            ViewHolder holder = null;

            // The badge is set on every bind, as a recycled view may have shown another row.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_common_arrow, parent, false);

                holder = new ViewHolder();
                holder.label = (TextView)convertView.findViewById(android.R.id.text1);
                holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
                holder.badge = new BadgeView(application, holder.label);
                holder.badge.setBadgeBackgroundColor(Color.RED);
                holder.badge.setTextColor(Color.WHITE);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Only the approve-records row carries a count badge, and only when the count is
            // positive.
            if(value.equals(getString(R.string.portfolio_approve_student_records))) {
                if(this.pendingCount > 0) {
                    holder.badge.setText(Integer.toString(this.pendingCount));
                    holder.badge.show();
                } else {
                    holder.badge.hide();
                }
            } else {
                holder.badge.hide();
            }

            UIHelpers.setArrowStyle(holder.arrow, getContext());
            value = (String) this.getItem(position);
            holder.label.setText(value);

            return convertView;
        }
    }

    public class ViewHolder {
        public TextView label;
        public ImageView arrow;
        public BadgeView badge;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // viewUser is set only when a userID argument is present, while loginUser is always the
        // default user.
        if(this.getArguments() != null && this.getArguments().containsKey("userID")) {
            this.viewUser = AppUser.findUser(this.getArguments().getInt("userID"));
        }

        this.loginUser = AppUser.getDefaultUser();
        // Both lists start empty and are filled only through the config and page callbacks, so the
        // menu stays empty until those responses arrive.
        this.menuItems = new ArrayList();
        this.pageList = new ArrayList();

        PortfolioManager.getPortfolioConfig( new PortfolioCallback() {
            @Override
            public void onFailed(String error) {
                showDialog(error);
            }

            @Override
            public void onError(Exception error) {
                showDialog(error.toString());
            }

            @Override
            public void onSuccess(Object response) {
                // Ignores the response once the fragment is detached, because buildMenu needs
                // getString and the activity.
                if (!isAdded()) return;
                int pendingCount = 0;
                boolean needApproval = false;
                boolean reIntegration = false;

                // Missing keys keep their defaults of 0 or false; a value that is present must be
                // the boxed type of its cast, or the cast throws ClassCastException.
                HashMap map = (HashMap)response;

                if(map.containsKey("PendingCount")) {
                    pendingCount = (int)map.get("PendingCount");
                }

                if(map.containsKey("NeedApproval")) {
                    needApproval = (boolean)map.get("NeedApproval");
                }

                if(map.containsKey("ReportOrderEnabled")) {
                    reportOrderEnabled = (boolean)map.get("ReportOrderEnabled");
                }

                if(map.containsKey("ReIntegration")) {
                    reIntegration = (boolean)map.get("ReIntegration");
                }

                buildMenu(pendingCount, needApproval, reIntegration);
            }
        });
    }

    /**
     * Appends labels in a fixed order: the login user's own entries, then the viewed user's
     * entries, report order, teacher entries, the approve entry, and last the fetched pages. If
     * both users can apply, view-record and the self-account labels appear twice. The adapter is
     * set only in the page callbacks, so the list shows nothing until that request ends.
     */
    public final void buildMenu(int pendingCount, boolean needApproval, boolean reIntegration) {
        CustomerInfo customer = this.application.getCustomer();
        if(this.loginUser.canApplyPortfolio() == true) {
            this.menuItems.add(this.getString(R.string.portfolio_view_record));
            if(needApproval == true && customer.portfolioCreateActivityShowToStudentsInApp == true)
            	this.menuItems.add(this.getString(R.string.portfolio_new_request));

            if (customer.displayStudentLearningLogs == true)
                this.menuItems.add(this.getString(R.string.portfolio_view_learning_logbook));

            if(customer.portfolioStudentDescriptionsShowToStudentsInApp)
                this.menuItems.add(this.getString(R.string.portfolio_self_account_chi));

            if(customer.portfolioStudentDescriptionsEngShowToStudentsInApp)
                this.menuItems.add(this.getString(R.string.portfolio_self_account_eng));
        }

        if(this.viewUser != null) {
            if (this.viewUser.canApplyPortfolio() == true) {
                this.menuItems.add(this.getString(R.string.portfolio_view_record));

                if(customer.portfolioStudentDescriptionsShowToStudentsInApp)
                    this.menuItems.add(this.getString(R.string.portfolio_self_account_chi));

                if(customer.portfolioStudentDescriptionsEngShowToStudentsInApp)
                    this.menuItems.add(this.getString(R.string.portfolio_self_account_eng));
            }
        }
        if(reportOrderEnabled) {
            this.menuItems.add(this.getString(R.string.portfolio_manage_report_order));
        }
        if (this.loginUser.canManagePortfolio() == true) {
            this.menuItems.add(this.getString(R.string.portfolio_view_student_records));

            if (customer.displayStudentLearningLogs == true)
                this.menuItems.add(this.getString(R.string.portfolio_teacher_view_learning_logbook));
        }

        // The approve entry depends on the ReIntegration flag, not on needApproval or
        // pendingCount; pendingCount only feeds the badge.
        if(reIntegration == true) {
            this.menuItems.add(this.getString(R.string.portfolio_approve_student_records));
        }

        // Pages are appended last. onItemClick relies on this to map a click back to a page: page
        // index = position - (menuItems.size() - pageList.size()).
        PortfolioManager.getPortfolioPages(new PortfolioCallback() {
            @Override
            public void onFailed(String error) {
                showDialog(error);
                // setAdapter is posted to the UI thread because the list view must be changed on
                // the main thread.
                runOnUiThread(() -> listView.setAdapter(new PortfolioMainAdapter(pendingCount)));
            }

            @Override
            public void onError(Exception error) {
                showDialog(error.toString());
                runOnUiThread(() -> listView.setAdapter(new PortfolioMainAdapter(pendingCount)));
            }

            @Override
            public void onSuccess(Object response) {
                if (!isAdded()) return;
                List list = (List) response;
                PortfolioMainFragment.this.pageList.addAll(list);

                if(pageList != null) {
                    for(int i = 0; i < pageList.size(); i++) {
                        PortfolioPages page = (PortfolioPages)pageList.get(i);
                        menuItems.add(page.getName(getResources()));
                    }
                }

                // The list refreshes once the pages are in; if they fail, the menu built so far
                // shows without them.
                runOnUiThread(() -> listView.setAdapter(new PortfolioMainAdapter(pendingCount)));
            }
        });
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Nothing happens on a tap without network. Each branch compares the tapped label with a
        // fixed string and the first match wins, so a page whose name equals one of them opens
        // that screen instead of the page.
        if(this.application.isNetworkAvailable()) {
            if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_new_request))) {
                // Clears the activity's saved prizesList preference before a new request opens;
                // commit writes the change synchronously.
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().remove("prizesList").commit();
                pushFragment(new PortfolioNewRequest());

            } else if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_view_record))) {
                Fragment nextFragment = new PortfolioPagerFragment();
                if (this.viewUser != null) {
                    Bundle data = new Bundle();
                    data.putInt("userID", this.viewUser.userID);
                    nextFragment.setArguments(data);
                }
                pushFragment(nextFragment);
            } else if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_self_account_chi))) {
                SelfAccountViewFragment selfAccountFragment = new SelfAccountViewFragment();
                // viewUserID falls back to the login user, so the self-account screen always
                // receives both IDs; the English and report-order branches follow the same rule.
                Bundle data = new Bundle();
                if (this.viewUser != null) {
                    data.putInt("viewUserID", this.viewUser.userID);
                    data.putInt("loginUserID", this.loginUser.userID);
                } else {
                    data.putInt("viewUserID", this.loginUser.userID);
                    data.putInt("loginUserID", this.loginUser.userID);
                }

                selfAccountFragment.setArguments(data);
                pushFragment(selfAccountFragment);

            } else if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_self_account_eng))) {
                SelfAccountViewEngFragment selfAccountEngFragment = new SelfAccountViewEngFragment();
                Bundle data = new Bundle();
                if (this.viewUser != null) {
                    data.putInt("viewUserID", this.viewUser.userID);
                    data.putInt("loginUserID", this.loginUser.userID);
                } else {
                    data.putInt("viewUserID", this.loginUser.userID);
                    data.putInt("loginUserID", this.loginUser.userID);
                }

                selfAccountEngFragment.setArguments(data);
                pushFragment(selfAccountEngFragment);
            } else if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_view_student_records))) {
                pushFragment(new PortfolioClassFragment());
            }else if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_manage_report_order))) {
                ManageReportOrderFragment manageReportOrderFragment = new ManageReportOrderFragment();
                Bundle data = new Bundle();
                if (this.viewUser != null) {
                    data.putInt("viewUserID", this.viewUser.userID);
                    data.putInt("loginUserID", this.loginUser.userID);
                } else {
                    data.putInt("viewUserID", this.loginUser.userID);
                    data.putInt("loginUserID", this.loginUser.userID);
                }

                manageReportOrderFragment.setArguments(data);
                pushFragment(manageReportOrderFragment);
            } else if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_view_learning_logbook))) {
                pushFragment(new PortfolioLearningLogbookFragment());
            } else if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_teacher_view_learning_logbook))) {
                pushFragment(new PortfolioTeacherLearningLogbookFragment());
            } else if (this.menuItems.get(position).equals(this.getString(R.string.portfolio_approve_student_records))) {
                pushFragment(new PortfolioTeacherApprovalFragment());
            } else {
                // Pages sit at the end of menuItems, so subtracting the number of fixed labels
                // gives the page index. For example, with 5 labels of which 2 are pages, position
                // 3 maps to 3 - (5 - 2) = 0, the first page.
                PortfolioPages page = (PortfolioPages)pageList.get((position - (menuItems.size() - pageList.size())));
                List subPages = PortfolioPages.findSubPages(page.pageID);
                // A page with sub-pages opens a list of them by parentPageID; otherwise the page
                // itself opens by pageID.
                if(subPages.size() > 0) {
                    PortfolioPageListFragment nextFragment = new PortfolioPageListFragment();
                    Bundle data = new Bundle();
                    data.putInt("parentPageID", page.pageID);
                    nextFragment.setArguments(data);
                    this.pushFragment(nextFragment);
                }
                else {
                    PortfolioPagesFragment nextFragment = new PortfolioPagesFragment();
                    Bundle data = new Bundle();
                    data.putInt("pageID", page.pageID);
                    nextFragment.setArguments(data);
                    this.pushFragment(nextFragment);
                }
            }
        }
    }

    /**
     * The title is the settings' menu name when settings exist for the customer, otherwise the
     * default portfolio string, and the viewed user's name is appended after a dash.
     */
    @Override
    public final void onResume() {
        super.onResume();
        PortfolioSettings pSettings = PortfolioSettings.findByCustomer(this.application.getCustomer().customerID);
        String title = getString(R.string.menu_portfolio);

        if (pSettings != null) {
            title = pSettings.getMenuName();
        }

        if (this.viewUser == null) {
            this.setTitle(title);
        }
        else {
            this.setTitle(title + " - " + this.viewUser.getName());
        }
    }
}
