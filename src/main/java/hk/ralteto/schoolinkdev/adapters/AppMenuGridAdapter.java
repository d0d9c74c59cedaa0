package hk.ralteto.schoolinkdev.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.activeandroid.query.Select;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.models.AppMenuItems;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.eca.ECASettings;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.models.parenting.ParentingSetting;
import hk.ralteto.schoolinkdev.models.spe.SPESettings;
import hk.ralteto.schoolinkdev.models.stamp.StampSettings;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.List;

/**
 * Cells of the app menu grid: each menu type's icon and title, with the unread count of the
 * message-type and chat cells read whenever the grid is drawn.
 */
public class AppMenuGridAdapter extends BaseAdapter {

    /** By menu type 0-18; 0 is taken from the item's message type, page or module settings. */
    private static final int[] TITLES = {0, 0, R.string.menu_photo_album, R.string.menu_leave_application,
            R.string.menu_leave_records, R.string.menu_calendar, R.string.menu_chat_messages, R.string.menu_contact, 0,
            R.string.menu_booking, R.string.menu_portfolio, R.string.menu_schedule, R.string.menu_emergency,
            R.string.menu_activity, R.string.menu_account_balance, 0, 0, 0, R.string.menu_attendance};
    /**
     * ICONS and TITLES both have 19 entries indexed by menu type; keep them the same length, since
     * only ICONS.length is checked before indexing either.
     */
    private static final int[] ICONS = {R.drawable.ic_menu_message, R.drawable.ic_menu_page, R.drawable.ic_menu_album,
            R.drawable.ic_menu_attendance, R.drawable.ic_menu_attendance, R.drawable.ic_menu_calendar,
            R.drawable.ic_menu_chat, R.drawable.ic_menu_chat, R.drawable.ic_menu_spe, R.drawable.ic_menu_booking,
            R.drawable.ic_menu_booking, R.drawable.ic_menu_schedule, R.drawable.ic_menu_emergency,
            R.drawable.ic_menu_activity, R.drawable.ic_menu_account_balance, R.drawable.ic_menu_stamp,
            R.drawable.ic_menu_stamp, R.drawable.ic_menu_eca, R.drawable.ic_menu_attendance};

    private final FragmentActivity activity;
    private final LayoutInflater inflater;
    private final List items;

    public AppMenuGridAdapter(FragmentActivity activity, LayoutInflater inflater, List appMenuItems) {
        this.activity = activity;
        this.inflater = inflater;
        this.items = appMenuItems;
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_app_menu_grid_item, parent, false);
            // The badge is made once per inflated cell and kept in its tag, so recycled cells
            // reuse it.
            BadgeView badge = new BadgeView(activity, convertView.findViewById(R.id.menuIcon));
            badge.setBadgePosition(2);
            convertView.setTag(badge);
        }
        AppMenuItems item = (AppMenuItems) items.get(position);
        // Types past the tables, such as the custom type 100, get the page icon and take their
        // title from title().
        boolean known = item.menuType < ICONS.length;
        ((ImageView) convertView.findViewById(R.id.menuIcon)).setImageResource(known ? ICONS[item.menuType] : R.drawable.ic_menu_page);
        ((TextView) convertView.findViewById(R.id.menuTitle)).setText(known && TITLES[item.menuType] != 0 ? activity.getString(TITLES[item.menuType]) : title(item));

        // Counted on every draw: type 0 counts unread messages of the referenced message type,
        // type 6 all unread chat messages; other types stay 0 and hide the badge.
        int unread = 0;
        if (item.menuType == 0) {
            unread = new Select().from(Messages.class).where("messageTypeID = ? AND isRead = 0", item.menuReferenceID).execute().size();
        } else if (item.menuType == 6) {
            unread = ChatMessages.countAllUnread();
        }
        BadgeView badge = (BadgeView) convertView.getTag();
        badge.setText(Integer.toString(unread));
        if (unread > 0) badge.show();
        else badge.hide();
        return convertView;
    }

    private String title(AppMenuItems item) {
        // Read for every type, so the application must have a customer even when the type does not
        // use it.
        int customerID = ((SelnoNorApplication) activity.getApplication()).getCustomer().customerID;
        switch (item.menuType) {
            // A missing message type, page or settings record gives an empty title rather than
            // failing.
            case 0:
                MessageTypes type = MessageTypes.findMessageType(item.menuReferenceID);
                return type == null ? "" : type.getName();
            case 1:
                Pages page = Pages.findPage(item.menuReferenceID);
                return page == null ? "" : page.getPageTitle();
            case 8:
                SPESettings spe = SPESettings.speSettings();
                return spe == null ? "" : spe.getName();
            case 15:
                StampSettings stamp = StampSettings.findByCustomer(customerID);
                return stamp == null ? "" : stamp.getMenuName();
            case 16:
                ParentingSetting parenting = ParentingSetting.findByCustomer(customerID);
                return parenting == null ? "" : parenting.getName();
            case 17:
                ECASettings eca = ECASettings.ecaSettings();
                return eca == null ? "" : eca.getName();
            case 100:
                return item.title;
            default:
                return "";
        }
    }
}
