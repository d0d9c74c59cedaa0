/*
 * Shows one school year of a user's portfolio as a flat list of section headers and record rows,
 * with approval badges and optional service-hour totals. onCreateView builds the ListView,
 * onActivityCreated reads the year and user from the arguments and attaches the adapter, and
 * onResume fetches the year through PortfolioManager and rebuilds items. Sections that need
 * approval are split into header groups by activity type, sorted by name, while other sections get
 * one header followed by their records. The adapter reads items, sections and mainSectionID
 * straight from the fragment, so the fetch callback must set them before rows that depend on them
 * are drawn. Tapping a record row finds its PortfolioRecord by activity ID and opens
 * PortfolioEditRequest with the record's fields as string arguments.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.PortfolioCallback;
import hk.ralteto.schoolinkdev.managers.PortfolioManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioActivityType;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioRecord;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioSection;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioSectionGroupByType;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioSettings;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioYear;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.ArrayList;
import java.util.Collections;

public class PortfolioListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Year to show; its startYear is sent with the fetch in onResume.
     */
    public PortfolioYear year;
    public PortfolioListAdapter adapter = null;
    /**
     * User whose portfolio is fetched, taken from the arguments or the default user in
     * onActivityCreated.
     */
    public AppUser user;
    public ListView listView;
    /**
     * PortfolioRecord objects from the latest fetch, searched by onItemClick to find the tapped
     * record; replaced with an empty list at each onResume.
     */
    public ArrayList records;
    /**
     * PortfolioSection list of the fetched year; the adapter scans it to decide whether record
     * rows get an approval badge.
     */
    public ArrayList sections;
    /**
     * Section ID of the first fetched section, or 0 when there are none; badges show only when
     * this section needs approval.
     */
    public int mainSectionID;
    /**
     * Copied from the customer's portfolio settings; a header shows its hour total only when this
     * is true and the header itself asks for it.
     */
    public boolean showServiceHourStats = false;

    /**
     * Rows in display order, where type 1 is a header and type 0 a record. Rebuilt in each fetch
     * callback and read directly by the adapter.
     */
    public final ArrayList<PortfolioObject> items = new ArrayList<PortfolioObject>();

    /**
     * Adapter over items that keeps no state of its own, so every count and row comes from the
     * fragment's current list.
     */
    public class PortfolioListAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on each call, choosing the layout by item type, then fills in a
         * record's badge or a header's hours subtitle.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            PortfolioObject item = (PortfolioObject) getItem(position);
            // The holder is not stored as a tag; it only carries the views found below for the
            // rest of this call.
            ViewHolder holder = new ViewHolder();
            switch (item.type) {
                case 0:
                    convertView = inflater.inflate(R.layout.portfolio_listview_item, parent, false);

                    holder.title = (TextView) convertView.findViewById(R.id.recordTitle);

                    holder.container = (RelativeLayout)convertView.findViewById(R.id.listitem_container);
                    // The badge is attached to the row's container; the approval check below
                    // decides whether it shows.
                    holder.badge = new BadgeView(application, holder.container);
                    holder.badge.setTextColor(Color.WHITE);
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.portfolio_listview_header, parent, false);
                    holder.title = (TextView) convertView.findViewById(R.id.sectionTitle);
                    holder.subTitle = (TextView) convertView.findViewById(R.id.recordSubTitle);
                    // Hidden by default and shown later only when the hour total applies to this
                    // header.
                    holder.subTitle.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

            // Record only
            if(item.type == 0) {
                boolean matched = false;
                // Looks for the main section among sections; only when that section needs approval
                // does the record's approvalStatus pick a badge style.
                for (int i = 0; i < sections.size(); i++)
                {
                    PortfolioSection section = (PortfolioSection)sections.get(i);
                    if (section.sectionID == mainSectionID && section.needApproval == 1) {
                        switch (item.approvalStatus) {
                            case "approved":
                                holder.badge.setBadgeBackgroundColor(UIHelpers.getColorFromString("#DDF5F1"));
                                holder.badge.setText(getString(R.string.portfolio_approved));
                                holder.badge.setTextColor(UIHelpers.getColorFromString("#48A091"));
                                holder.badge.show();
                                break;
                            // rejected shares the pending colours and pending text, so both
                            // statuses look the same in the list.
                            case "pendingApproval":
                            case "rejected":
                                holder.badge.setBadgeBackgroundColor(UIHelpers.getColorFromString("#FCE0DF"));
                                holder.badge.setText(getString(R.string.portfolio_pending_approval));
                                holder.badge.setTextColor(UIHelpers.getColorFromString("#F36C68"));
                                holder.badge.show();
                                break;
                            // Any other status hides the badge.
                            default:
                                holder.badge.hide();
                                break;
                        }
                        matched = true;
                        break;
                    }
                }
                // No main section that needs approval: no badge
                if (!matched) {
                    holder.badge.hide();
                }
            }

            holder.title.setText(item.title);
            if (item.type == 1) {
                // It's a header
                if (item.showTotalHours && showServiceHourStats) {
                    // Sums serviceHours of the rows after this header up to the next header or the
                    // end of items. For example, a header followed by records of 2.5 and 3 hours
                    // and then another header gives 5.5, which is formatted into the total prompt.
                    double total_hrs = 0D;
                    int index = position + 1;
                    while (index < items.size()) {
                        PortfolioObject row = items.get(index);
                        if (row.type == 1) {
                            break;
                        }

                        total_hrs = total_hrs + row.serviceHours;
                        index++;
                    }
                    String total_prompt = String.format(getString(R.string.portfolio_total_service_hours), total_hrs);
                    holder.subTitle.setText(total_prompt);
                    holder.subTitle.setVisibility(View.VISIBLE);
                }
                else {
                    holder.subTitle.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView title;
        public TextView subTitle;
        public RelativeLayout container;
        public BadgeView badge;
    }

    /**
     * Runs after onCreateView, so listView already exists when the adapter is set. With arguments,
     * userID takes precedence over appUser, and if neither key is present user is left unassigned.
     * Without arguments the default user is used and year is left unset.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (this.getArguments() != null) {
            this.year = (PortfolioYear) this.getArguments().getSerializable("year");

            if(this.getArguments().containsKey("userID")) {
                this.user = AppUser.findUser(this.getArguments().getInt("userID"));
            }
            else if(this.getArguments().containsKey("appUser")) {
                this.user = (AppUser)this.getArguments().getSerializable("appUser");
            }
        }
        else {
            this.user = AppUser.getDefaultUser();
        }

        this.adapter = new PortfolioListAdapter();
        this.listView.setAdapter(adapter);
        // The hour-total flag comes from the settings stored for the default customer.
        CustomerInfo customer = CustomerInfo.getDefaultCustomer(getActivity());
        PortfolioSettings portfolioSettings = PortfolioSettings.findByCustomer(customer.customerID);
        this.showServiceHourStats = portfolioSettings.serviceHourStatsShowToStudentsInApp;
    }

    /**
     * Inflates the shared list layout and sends clicks to this fragment; the empty
     * StateListDrawable replaces the list's selector, so no pressed highlight is drawn.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_common_no_padding, null);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setSelector(new StateListDrawable());

        return view;
    }

    /**
     * Matches the tapped row's id against each record's activityID, so it depends on records
     * holding the latest fetch. Numeric fields are passed as strings, endDate and serviceHours
     * only when not null, and attachments as a new list that is empty when the record has none.
     */
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if(this.adapter.getItemViewType(position) == 0) {
            PortfolioObject item = (PortfolioObject) this.adapter.getItem(position);

            for(int index = 0; index < this.records.size(); index++) {
                if(item.id == ((PortfolioRecord)this.records.get(index)).activityID) {
                    PortfolioRecord record = (PortfolioRecord) this.records.get(index);

                    // Start the PortfolioEditRequest
                    Bundle arguments = new Bundle();
                    arguments.putString("activityID", "" + record.activityID);
                    arguments.putString("sectionID", "" + record.sectionID);
                    arguments.putString("activityName", record.activityName);
                    arguments.putString("activityNameChi", record.activityNameChi);
                    arguments.putString("activityDescription", record.activityDescription);
                    arguments.putString("activityDescriptionChi", record.activityDescriptionChi);
                    arguments.putString("prizeNameEng", record.prizeNameEng);
                    arguments.putString("prizeNameChi", record.prizeNameChi);
                    arguments.putString("location", record.location);
                    arguments.putString("startYear", "" + record.startYear);
                    if (record.endDate != null) {
                        arguments.putString("endDate", record.endDate.toString());
                    }
                    arguments.putString("endYear", "" + record.endYear);
                    if (record.serviceHours != null) {
                        arguments.putString("serviceHours", record.serviceHours.toString());
                    }
                    arguments.putString("roleID", "" + record.roleID);
                    arguments.putString("approvalTeacherID", "" + record.approvalTeacherID);
                    arguments.putString("approvalStatus", record.approvalStatus);
                    arguments.putString("organization", record.organization);

                    arguments.putString("mainSectionID", "" + this.mainSectionID);

                    ArrayList <String> attachmentIDList = new ArrayList<>();
                    if(record.attachments != null) {
                        attachmentIDList.addAll(record.attachments);
                    }
                    arguments.putStringArrayList("attachments", attachmentIDList);
                    arguments.putSerializable("categories", record.categories);

                    PortfolioEditRequest fragment = new PortfolioEditRequest();
                    fragment.setArguments(arguments);
                    this.pushFragment(fragment);
                }
            }
        }
    }

    /**
     * Empties the visible list and shows progress before fetching, so rows from an earlier visit
     * are not shown while loading. The adapter used here is created in onActivityCreated, which
     * runs before onResume.
     */
    @Override
    public final void onResume() {
        super.onResume();

        this.items.clear();
        this.adapter.notifyDataSetChanged();
        this.showProgress(false);

        // A new list is made before the request, so the callback's addAll fills it with this
        // fetch's records only.
        this.records = new ArrayList();
        PortfolioManager.getPortfolioYear(this.user.userID, this.year.startYear, new PortfolioCallback() {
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
                // Drops the response if the fragment has been detached, since getString,
                // getResources and the views need it attached.
                if (!isAdded()) return;
                PortfolioYear portfolioYear = (PortfolioYear)response;

                if(portfolioYear.records != null) {
                    records.addAll(portfolioYear.records);
                }

                items.clear();

                String header = "";
                double totalHours = 0D;

                PortfolioObject totalHoursObject = null;
                ArrayList grpedByType = null;
                sections = portfolioYear.sections;
                // Reset and then set from the first section, so it stays 0 when the year has no
                // sections.
                mainSectionID = 0;
                for(int index = 0; index < sections.size(); index++) {
                    if(index == 0) {
                        mainSectionID = ((PortfolioSection)sections.get(index)).sectionID;
                    }

                    // Records of this section; in the approval branch this list is trimmed below
                    // to the records whose type is not found.
                    ArrayList recordList = portfolioYear.getRecordsBySection(((PortfolioSection)sections.get(index)).sectionID);

                    if(((PortfolioSection)sections.get(index)).needApproval == 1){
                        // Records need approval are displayed differently
                        grpedByType = new ArrayList();

                        ArrayList removed = new ArrayList();
                        // Groups records by activity type: a record joins the existing group with
                        // the same typeID or starts a new group named after the type. Each grouped
                        // record is put in removed, and records whose type is not found join no
                        // group.
                        for(int rIndex = 0; rIndex < recordList.size(); rIndex++) {
                            // Group activities by Type
                            PortfolioActivityType activityType = PortfolioActivityType.findType(((PortfolioRecord)recordList.get(rIndex)).activityType);
                            if(activityType != null){
                                // remove the current records from the original list
                                for(int lIndex = 0; lIndex < grpedByType.size(); lIndex++) {
                                    PortfolioSectionGroupByType sg = (PortfolioSectionGroupByType) grpedByType.get(lIndex);
                                    if(sg.typeID == activityType.typeID) {
                                        ((PortfolioSectionGroupByType) grpedByType.get(lIndex)).section.records.add((PortfolioRecord)recordList.get(rIndex));
                                        removed.add(recordList.get(rIndex));
                                        break;
                                    }
                                }

                                // added to the list if there's no record under this activity type
                                if (removed.indexOf(recordList.get(rIndex)) == -1) {
                                    PortfolioSectionGroupByType group = new PortfolioSectionGroupByType(activityType.typeID, activityType.name, activityType.nameChi, ((PortfolioSection) sections.get(index)));
                                    group.section.records.add((PortfolioRecord) recordList.get(rIndex));
                                    grpedByType.add(group);
                                    removed.add(recordList.get(rIndex));
                                    continue;
                                }
                            }
                        }

                        // recordList keeps only records without a known type; in this branch only
                        // the grouped records become rows.
                        recordList.removeAll(removed);
                        Collections.sort(grpedByType, PortfolioSectionGroupByType.NameComparator);

                        // id counts down from 0, so header rows and the hours row take negative
                        // ids.
                        int id = 0;
                        for(int lIndex = 0; lIndex < grpedByType.size(); lIndex++) {
                            PortfolioSectionGroupByType section = (PortfolioSectionGroupByType) grpedByType.get(lIndex);
                            header = section.getTitle(getResources());
                            totalHours = totalHours + section.totalHours;
                            id--;
                            // Put the total record hours under the item of the first records section.
                            if(lIndex == 0) {
                                // With id starting at 0, the hours row gets -1 and this first
                                // header -2; only the first group's header is given totalHours.
                                totalHoursObject = new PortfolioObject(id, 0, "", "", false);
                                id--;
                                items.add(new PortfolioObject(id, 1, header, "", true, totalHours));
                            } else {
                                items.add(new PortfolioObject(id, 1, header, "", true));
                            }

                            if (recordList != null) {
                                for (int subIndex = 0; subIndex < section.section.records.size(); subIndex++) {
                                    id--;
                                    PortfolioRecord pRecord = (PortfolioRecord)section.section.records.get(subIndex);
                                    items.add(new PortfolioObject(pRecord.activityID, 0, pRecord.activityName, pRecord.approvalStatus, false, pRecord.serviceHours));
                                }
                            }

                            // Reset so the next group's header and total start from nothing.
                            header = "";
                            totalHours = 0D;
                        }
                    } else {
                        // The header text is the section name read from the records, and
                        // totalHours sums getServiceHours over them before the header row is added
                        // with the section's index as its id.
                        if (recordList != null) {
                            for (int rIndex = 0; rIndex < recordList.size(); rIndex++) {
                                PortfolioRecord nRecord = (PortfolioRecord) recordList.get(rIndex);
                                header = nRecord.section.sectionName;
                                totalHours = totalHours + nRecord.getServiceHours();
                            }
                        }
                        items.add(new PortfolioObject(index, 1, header, "", true, totalHours));

                        if (recordList != null) {
                            for (int lIndex = 0; lIndex < recordList.size(); lIndex++) {
                                PortfolioRecord record = (PortfolioRecord)recordList.get(lIndex);
                                items.add(new PortfolioObject(record.activityID, 0, record.activityName, record.approvalStatus, false, record.serviceHours));
                            }
                        }
                    }
                }

                // The loop skips index 0 and inserts the hours row at index 1, right after the
                // first header. When items holds a single row, the loop ends without inserting.
                if (totalHoursObject != null) {
                    // The total service hours should show in second position
                    for (int tIndex = 0; tIndex < items.size(); tIndex++) {
                        if (totalHoursObject.id == items.get(tIndex).id) {
                            continue;
                        } else if (tIndex > 0) {
                            items.add(tIndex, totalHoursObject);
                            break;
                        }
                    }
                }

                // The list is redrawn once, after all rows and the hours row are in place.
                adapter.notifyDataSetChanged();
                hideProgress();
            }
        });
    }
}
