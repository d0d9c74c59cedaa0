/*
 * Builds the side-menu entries for the current customer and user as three parallel lists of title,
 * action code and icon, which MenuListFragment reads by position. Each check method reads the
 * application's CustomerInfo and the default AppUser, and sometimes related users or per-module
 * settings. It appends one entry, or none, when the module is on and the user may use it; most
 * checks do nothing unless the customer uses the default landing page. Entries appear in the order
 * the check methods are called, so the caller fixes the menu order. The Facebook entry needs two
 * calls to checkFacebook: the first fetches the link in the background, and a later one inserts
 * the entry.
 */
package hk.ralteto.schoolinkdev.helpers;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.fragments.MenuListFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.MobileSideMenu;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.models.TeacherLeave.TeacherLeaveSettings;
import hk.ralteto.schoolinkdev.models.eca.ECASettings;
import hk.ralteto.schoolinkdev.models.homework.HWSetting;
import hk.ralteto.schoolinkdev.models.parenting.ParentingSetting;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioSettings;
import hk.ralteto.schoolinkdev.models.spe.SPESettings;
import hk.ralteto.schoolinkdev.models.stamp.StampSettings;
import hk.ralteto.schoolinkdev.models.sticker.StickerSetting;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the menu state for one fragment. Its fields are protected, so a subclass can add its own
 * check methods that append to the same lists.
 */
public class MenuHelper {
    /**
     * Titles are either Integer string resource ids or Strings taken from module settings, so
     * readers of getMenu must handle both types.
     */
    protected ArrayList<Object> menuList;
    /**
     * Action codes, kept in step with menuList and iconList: index i in all three lists describes
     * the same entry. Every method that adds or removes an entry touches all three lists, and any
     * new method must do the same.
     */
    protected ArrayList<Integer> valueList;
    /**
     * Icons are Integer drawable ids, String icon values from settings or pages, or -1 when
     * addMenuItem is called without an icon.
     */
    protected ArrayList<Object> iconList;
    protected SelnoNorApplication application;
    protected MenuListFragment menuListFragment;

    /**
     * Stays null until checkPages runs with the pages module on; getPages hands out this same
     * list, so code using it must allow for null.
     */
    protected List<Pages> pages;

    /**
     * Set on the first checkFacebook call, so the link request is sent at most once per helper,
     * even when it fails.
     */
    protected boolean checkedFacebook = false;
    /**
     * Written only on the UI thread, by the request callback, when the link request returns status
     * 200; while it is null, checkFacebook adds no entry.
     */
    protected String facebookLink = null;

    /**
     * Lets callers outside this class insert the Facebook entry on a given helper. It does not
     * check that a link was fetched.
     */
    public static void addFacebookEntry(MenuHelper helper) {
        helper.addFacebook();
    }
    /**
     * Uses action code 7. With the settings module on, the entry is placed before the last one or
     * two entries rather than at the end. This only puts it above settings and logout if
     * checkSetting and checkLogout were the last checks run.
     */
    private void addFacebook() {
        Integer icon = R.drawable.ic_menu_facebook;
        Integer value = 7;
        Integer name = R.string.menu_facebook;

        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null) {
            if(customerInfo.hasSettingModule()) {
                // insert before the trailing settings (and logout) entries
                AppUser appUser = AppUser.getDefaultUser();
                // Worked example: with 10 entries and a user who can log out, diff is 2 and the
                // entry goes to index 8. The old settings and logout entries move to indexes 9 and
                // 10.
                int diff = 1;
                if(appUser != null && appUser.canLogout()) {
                    diff = 2;
                }
                // Needs at least diff entries in the lists. With fewer, size minus diff is
                // negative and ArrayList.add throws IndexOutOfBoundsException.
                menuList.add(menuList.size() - diff, name);
                valueList.add(valueList.size() - diff, value);
                iconList.add(iconList.size() - diff, icon);
                return;
            }
        }
        // With no customer, or no settings module, there is no trailing group to keep at the
        // bottom, so the entry is appended.
        menuList.add(name);
        valueList.add(value);
        iconList.add(icon);
    }

    /**
     * The lists start empty. The customer is read from the application on every check, not here,
     * so each check sees the current customer.
     */
    public MenuHelper(SelnoNorApplication application, MenuListFragment menuListFragment) {
        this.application = application;
        this.menuListFragment = menuListFragment;
        menuList = new ArrayList<>();
        iconList = new ArrayList<>();
        valueList = new ArrayList<>();
    }

    /**
     * Appends one entry to all three lists, keeping them the same length.
     */
    public void addMenuItem(Object title, int value, Object icon) {
        menuList.add(title);
        valueList.add(value);
        iconList.add(icon);
    }

    /**
     * Inserts at the same index in all three lists. The index must be between 0 and getSize(), or
     * ArrayList throws.
     */
    public void addMenuItemToIndex(int index, Object title, int value, Object icon) {
        menuList.add(index, title);
        valueList.add(index, value);
        iconList.add(index, icon);
    }

    /**
     * Uses -1 as the icon, so the view that draws icons has to treat -1 as "no icon".
     */
    public void addMenuItem(Object title, int value) {
        addMenuItem(title, value, -1);
    }

    /**
     * Empties all three lists together. The helper can then be filled again by a new run of check
     * methods.
     */
    public void clearMenu() {
        menuList.clear();
        valueList.clear();
        iconList.clear();
    }

    /**
     * Returns the raw title object, either a resource id Integer or a String.
     */
    public Object getMenu(int index) {
        return menuList.get(index);
    }

    /**
     * Returns the raw icon object: a drawable id, a String or -1.
     */
    public Object getIcon(int index) {
        return iconList.get(index);
    }

    /**
     * Removes position index from all three lists. Every later entry moves up by one.
     */
    public void removeItemAtIndex(int index){
        menuList.remove(index);
        valueList.remove(index);
        iconList.remove(index);
    }

    /**
     * Unboxes the stored Integer action code for this position.
     */
    public int getValue(int index) {
        return valueList.get(index);
    }

    public int getSize() {
        return menuList.size();
    }

    /**
     * Uses List.indexOf, which compares with equals. An Integer code returns its first position or
     * -1, while a Long or other type never matches.
     */
    public int findMenuIndex(Object menuID){
        return valueList.indexOf(menuID);
    }

    /**
     * Page codes are 0x10000 plus the page index, e.g. index 2 gives 65538. This keeps them above
     * the fixed codes used in this class, the largest being 0x2000.
     */
    public void addPage(MobileSideMenu sideMenu, int index) {
        if(sideMenu.menuIcon == null || sideMenu.menuIcon.isEmpty())
            addMenuItem(sideMenu.getTitle(), 0x10000 + index, R.drawable.ic_menu_page);
        else
            addMenuItem(sideMenu.getTitle(), 0x10000 + index, sideMenu.menuIcon);
    }

    /**
     * Unlike addPage, the side menu's own menuType is used as the action code with no offset. It
     * can therefore clash with the fixed codes if the values overlap.
     */
    public void addCustomMenu(MobileSideMenu sideMenu) {
        if(sideMenu.menuIcon == null || sideMenu.menuIcon.isEmpty())
            addMenuItem(sideMenu.getTitle(), sideMenu.menuType, R.drawable.ic_menu_page);
        else
            addMenuItem(sideMenu.getTitle(), sideMenu.menuType, sideMenu.menuIcon);
    }

    /**
     * Loads all pages and stores them in the pages field. The position of each page in that list
     * gives its menu code, so a click can be mapped back with code minus 0x10000.
     */
    public void checkPages() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasPagesModule()) {
                    pages = Pages.findAllPages(false);
                    // Falls back to the generic page drawable when a page has no icon image of its
                    // own; otherwise the page's String icon is stored.
                    for(int i=0;i<pages.size();i++) {
                        Pages page = pages.get(i);
                        if(page.appIconImage == null || page.appIconImage.isEmpty())
                            addMenuItem(page.getPageTitle(), 0x10000 + i, R.drawable.ic_menu_page);
                        else
                            addMenuItem(page.getPageTitle(), 0x10000 + i, page.appIconImage);
                    }
                }
            }
        }
    }

    /**
     * Adds the about entry with code 6. It needs only the customer flag and does not depend on the
     * landing page or the user.
     */
    public void checkAbout() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.showAboutButtonInApp) {
                Integer icon = R.drawable.ic_menu_about;
                Integer value = 6;
                Integer name = R.string.menu_about_us;
                addMenuItem(name, value, icon);
            }
        }
    }

    /**
     * Adds the settings entry with code 5. addFacebook assumes this entry sits near the end of the
     * list, so call this check after the module checks.
     */
    public void checkSetting() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.hasSettingModule()) {
                Integer icon = R.drawable.ic_menu_setting;
                Integer value = 5;
                Integer name = R.string.menu_settings;
                addMenuItem(name, value, icon);
            }
        }

    }

    /**
     * Adds up to two entries that share the message icon: a messages entry with code 1 for anyone
     * once the module is on, and a send entry with code 2 only for users allowed to send.
     */
    public void checkSendMessage() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasSendMessageModule()) {
                    Integer icon = R.drawable.ic_menu_message;
                    Integer value = 2;
                    Integer name = R.string.menu_send_messages;
                    Integer message = 1;
                    Integer menuMessage = R.string.menu_messages;
                    // Reads the package name through the fragment's context, so the fragment must
                    // be attached when this runs.
                    String packageName = menuListFragment.getContext().getPackageName();
                    // this app build uses a different title for the messages entry
                    if(packageName.equals("hk.mobilink.princejewellerywatch"))
                        menuMessage = R.string.menu_circular_and_messages;
                    addMenuItem(menuMessage, message, icon);
                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        if (appUser.canSendMessage()) {
                            addMenuItem(name, value, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the emergency entry with code 21 only when there is a default user and that user may
     * send emergencies.
     */
    public void checkEmergency() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasEmergencyModule()) {
                    Integer icon = R.drawable.ic_menu_emergency;
                    Integer value = 21;
                    Integer name = R.string.menu_emergency;
                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        if (appUser.canSendEmergency()) {
                            addMenuItem(name, value, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the entry with code 33. Its title comes from the ECA settings, and without those
     * settings nothing is added, even for a user who may manage ECA.
     */
    public void checkECA() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){

            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasECAModule()) {
                    Integer icon = R.drawable.ic_menu_eca;
                    Integer value = 33;
                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        if(appUser.canManageECA()) {
                            ECASettings ecaSettings = ECASettings.ecaSettings();
                            if(ecaSettings != null) {
                                Object name = ecaSettings.getName();
                                addMenuItem(name, value, icon);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the homework entry with code 35 and the title from the homework settings. The settings
     * must exist and be open to the user's type. The user must also manage homework, submit it, or
     * have a related user who can submit.
     */
    public void checkHomework() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){

            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasHomeworkModule()) {
                    Integer icon = R.drawable.ic_menu_homework;
                    Integer value = 35;
                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        HWSetting hwSetting = HWSetting.hwSetting();
                        // Without settings, or when the settings are closed to this user type, no
                        // homework entry is added whatever the user's permissions.
                        if (hwSetting != null && hwSetting.openToUserType(appUser.userTypeID)) {
                            if (appUser.canManageHomework()) {
                                Object name = hwSetting.getName();
                                addMenuItem(name, value, icon);
                            } else if (appUser.canSubmitHomework()) {
                                Object name = hwSetting.getName();
                                addMenuItem(name, value, icon);
                            } else {
                                // Here the user can neither manage nor submit, so one related user
                                // who can submit is enough, e.g. a parent with one child who
                                // submits homework.
                                List<AppUser> relatedUsers = AppUser.getRelatedUsers();
                                boolean canSubmit = false;
                                for (int i = 0; i < relatedUsers.size(); i++) {
                                    AppUser related = relatedUsers.get(i);
                                    if (related.canSubmitHomework()) {
                                        canSubmit = true;
                                        break;
                                    }
                                }
                                if (canSubmit) {
                                    Object name = hwSetting.getName();
                                    addMenuItem(name, value, icon);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the contact entry with code 259. With contact type 1, a default user who can create or
     * view contact records is required. With type 0 it is added for everyone, and other types add
     * nothing.
     */
    public void checkContact() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasContactModule()) {
                    Integer icon = R.drawable.ic_menu_chat;
                    Integer value = 259;
                    Object name = R.string.menu_contact;
                    AppUser appUser = AppUser.getDefaultUser();
                    // When the type is 1 but there is no default user, this test fails. The else
                    // branch then checks for type 0, which is false, so no entry is added.
                    if (appUser != null && customerInfo.contactModuleType == 1) {
                        if(appUser.canCreateContactRecord() || appUser.canViewContactRecord()) {
                            addMenuItem(name, value, icon);
                        }
                    }
                    else if (customerInfo.contactModuleType == 0) {
                        addMenuItem(name, value, icon);
                    }
                }
            }
        }
    }


    /**
     * Adds the activity entry with code 22 for users who can enrol in activities.
     */
    public void checkActivity() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasActvityModule()) {
                    Integer icon = R.drawable.ic_menu_activity;
                    Integer value = 22;
                    Integer name = R.string.menu_activity;
                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        if (appUser.canEnrollActivity()) {
                            addMenuItem(name, value, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the booking entry with code 16 for users who can book resources.
     */
    public void checkBooking() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasBookingModule()) {
                    Integer icon = R.drawable.ic_menu_booking;
                    Integer value = 16;
                    Integer name = R.string.menu_booking;
                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        if (appUser.canBookResources()) {
                            addMenuItem(name, value, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the teacher leave entry with code 34. It uses the attendance icon and the name from the
     * teacher leave settings, and adds nothing when those settings are missing.
     */
    public void checkTeacherLeave(){
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasTeacherLeaveModule()){
                    Integer icon = R.drawable.ic_menu_attendance;
                    Integer value = 34;

                    AppUser appUser = AppUser.getDefaultUser();
                    if(appUser != null){
                        if(appUser.canApplyTeacherLeave()) {
                            TeacherLeaveSettings teacherLeaveSettings = TeacherLeaveSettings.teacherLeaveSettings();
                            if(teacherLeaveSettings != null) {
                                String name = teacherLeaveSettings.getName();
                                addMenuItem(name, value, icon);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Adds the leave application entry with code 17 for users who can apply for leave.
     */
    public void checkLeave() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasLeaveApplicationModule()) {
                    Integer icon = R.drawable.ic_menu_attendance;
                    Integer value = 17;
                    Integer name = R.string.menu_leave_application;
                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        if (appUser.canApplyLeave()) {
                            addMenuItem(name, value, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same leave application module as checkLeave but adds the separate records entry
     * with code 18. The permission is to view records, so a user can get either entry, both or
     * neither.
     */
    public void checkLeaveRecords() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasLeaveApplicationModule()) {
                    Integer icon = R.drawable.ic_menu_attendance;
                    Integer value = 18;
                    Integer name = R.string.menu_leave_records;
                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        if (appUser.canViewLeaveRecords()) {
                            addMenuItem(name, value, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the stamp entry with code 24. The user must be able to take or mark stamps, or have a
     * related user who can take them. The title comes from the customer's stamp settings.
     */
    public void checkStamp() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()){
                if (customerInfo.hasStampModule()){
                    Integer icon = R.drawable.ic_menu_stamp;
                    Integer value = 24;

                    AppUser appUser = AppUser.getDefaultUser();
                    if(appUser != null) {
                        // Related users are scanned before the user's own permissions are checked.
                        // The loop stops at the first related user who can take stamps.
                        List<AppUser> relatedUsers = AppUser.getRelatedUsers();
                        boolean canTakeAttendance = false;
                        for (int i = 0; i < relatedUsers.size(); i++) {
                            AppUser related = relatedUsers.get(i);
                            if (related.canTakeStamp()) {
                                canTakeAttendance = true;
                                break;
                            }
                        }
                        if (appUser.canTakeStamp() || appUser.canMarkStamp() || canTakeAttendance) {
                            // Looks the settings up by the customer id. Without stamp settings the
                            // entry is left out even when the permissions allow it.
                            StampSettings stampSettings = StampSettings.findByCustomer(application.getCustomer().customerID);
                            if (stampSettings != null) {
                                Object name = stampSettings.getMenuName();
                                addMenuItem(name, value, icon);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Which attendance entry is added depends on attendanceType. Types 2 and 3 add the record
     * entry with code 257 for any user. Types 5 and 6 add the attendance entry only after user
     * checks, and any other type adds nothing.
     */
    public void checkAttendance() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()){
                if (customerInfo.hasAttendanceModule()){
                    Integer icon = R.drawable.ic_menu_attendance;
                    switch (customerInfo.attendanceType) {
                        case 2: case 3: {
                            Integer value = 257;
                            Integer name = R.string.menu_attendance_record;
                            addMenuItem(name, value, icon);
                        } break;
                        case 5: case 6: {

                            AppUser appUser = AppUser.getDefaultUser();
                            // The user type name is compared in lower case, so "Parent" becomes
                            // "parent" and is hidden when showToParentsDefault is false. The
                            // student flag works the same way, and other user types pass both
                            // tests.
                            if ((appUser != null) &&
                                    !(appUser.getUserType().name.toLowerCase().contains("parent") && !customerInfo.showToParentsDefault) &&
                                    !(appUser.getUserType().name.toLowerCase().contains("student") && !customerInfo.showToStudentsDefault)) {

                                // Besides the user's own mark and take permissions, one related
                                // user who can take attendance is enough to show the entry.
                                List<AppUser> relatedUsers = AppUser.getRelatedUsers();
                                boolean canTakeAttendance = false;
                                for(int i=0;i<relatedUsers.size();i++) {
                                    AppUser related = relatedUsers.get(i);
                                    if (related.canTakeAttendance()) {
                                        canTakeAttendance = true;
                                        break;
                                    }
                                }
                                if (appUser.canMarkAttendance() ||  appUser.canTakeAttendance() || canTakeAttendance) {
                                    // 0x102 is 258, one above the record entry's 257, so the two
                                    // attendance entries never share a code.
                                    Integer value = 0x102;
                                    Integer name = R.string.menu_attendance;
                                    addMenuItem(name, value, icon);
                                }
                            }

                        }break;
                    }
                }
            }
        }
    }

    /**
     * Adds the home entry with code 8 only when the customer does not use the default landing
     * page. Most other checks do the opposite and skip that case.
     */
    public void checkHomePage() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(!customerInfo.isDefaultLandingPage()) {
                addMenuItem(R.string.menu_home, 8, R.drawable.ic_menu_home);
            }
        }
    }

    /**
     * Adds the account balance entry with code 23. Either the payment module or the mobile payment
     * flag turns it on, and then the parent and student visibility flags apply.
     */
    public void checkPayment() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()){

                if (customerInfo.hasPaymentModule() || customerInfo.enableMobilePayment) {

                    AppUser appUser = AppUser.getDefaultUser();
                    // Same lower-case user type test as checkAttendance, but using the payment
                    // flags. A user whose type contains "parent" is shown the entry only when
                    // paymentShowToParents is true.
                    if ((appUser != null) &&
                            !(appUser.getUserType().name.toLowerCase().contains("parent") && !customerInfo.paymentShowToParents) &&
                            !(appUser.getUserType().name.toLowerCase().contains("student") && !customerInfo.paymentShowToStudents)
                    ) {
                        List<AppUser> relatedUsers = AppUser.getRelatedUsers();
                        boolean canMakePayment = false;
                        for(int i=0;i<relatedUsers.size();i++) {

                            AppUser related = relatedUsers.get(i);
                            if (related.canMakePayment()) {
                                canMakePayment = true;
                                break;
                            }
                        }
                        // The user must be able to view class payments or make payments, or have a
                        // related user who can make payments.
                        if (appUser.canViewClassPayment() || appUser.canMakePayment() || canMakePayment) {
                            Integer value = 23;
                            Integer name = R.string.menu_account_balance;
                            Integer icon = R.drawable.ic_menu_account_balance;
                            addMenuItem(name, value, icon);
                        }
                    }

                }
            }
        }
    }

    /**
     * Adds the portfolio entry with code 19. Unlike the other checks, it also has a teacher
     * visibility flag.
     */
    public void checkPortfolio() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if (customerInfo.hasPortfolioModule()) {

                    AppUser appUser = AppUser.getDefaultUser();
                    // Each of the three tests hides the entry from users whose lower-case type
                    // name contains that word when its flag is false. A type name holding none of
                    // the three words always passes.
                    if((appUser != null) &&
                            !(appUser.getUserType().name.toLowerCase().contains("parent") && !customerInfo.portfolioShowToParents) &&
                            !(appUser.getUserType().name.toLowerCase().contains("student") && !customerInfo.portfolioShowToStudents) &&
                            !(appUser.getUserType().name.toLowerCase().contains("teacher") && !customerInfo.portfolioShowToTeachers)
                    ) {
                        if(appUser.canViewPortfolio()) {
                            PortfolioSettings portfolioSettings = PortfolioSettings.findByCustomer(application.getCustomer().customerID);
                            // Portfolio settings only change the title. Without them the entry is
                            // still added, using the built-in portfolio string and the same code
                            // and icon.
                            if (portfolioSettings != null) {
                                Object name = portfolioSettings.getMenuName();
                                Integer value = 19;
                                Integer icon = R.drawable.ic_menu_booking;
                                addMenuItem(name, value, icon);
                            } else {
                                Integer value = 19;
                                Integer name = R.string.menu_portfolio;
                                Integer icon = R.drawable.ic_menu_booking;
                                addMenuItem(name, value, icon);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the calendar entry with code 4. It checks only the module and the landing page, not the
     * user.
     */
    public void checkCalendar() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasCalendarModule()) {
                    Integer value = 4;
                    Integer name = R.string.menu_calendar;
                    Integer icon = R.drawable.ic_menu_calendar;
                    addMenuItem(name, value, icon);
                }
            }
        }
    }
    /**
     * Adds the sticker entry with code 260.
     */
    public void checkSticker() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            // Added without a landing-page check, using the menu name from the customer's sticker
            // settings; without them there is no entry.
            if(customerInfo.hasStickerModule()) {
                Integer value = 260;
                Integer icon = R.drawable.ic_sticker;
                StickerSetting stickerSetting = StickerSetting.findByCustomer(application.getCustomer().customerID);
                if (stickerSetting != null) {
                    Object name = stickerSetting.getMenuName();
                    addMenuItem(name, value, icon);
                }
            }
        }
    }

    /**
     * Adds the photo album entry with code 3. It checks only the module and the landing page, not
     * the user.
     */
    public void checkPhotoAlbum() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasPhotoAlbumModule()) {
                    Integer value = 3;
                    Integer name = R.string.menu_photo_album;
                    Integer icon = R.drawable.ic_menu_album;
                    addMenuItem(name, value, icon);
                }
            }
        }
    }

    /**
     * Adds the parenting entry with code 25 for users who can join parenting, with its title taken
     * from the parenting settings.
     */
    public void checkParenting() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()){
                if(customerInfo.hasParentingModule()) {

                    AppUser appUser = AppUser.getDefaultUser();
                    if (appUser != null) {
                        if(appUser.canJoinParenting()) {

                            ParentingSetting parentingSetting = ParentingSetting.findByCustomer(application.getCustomer().customerID);
                            // The entry needs the settings, which give its name and icon; a
                            // parent sees it only when they show parenting to parents.
                            if(parentingSetting != null && !(appUser.getUserType().name.toLowerCase().contains("parent") && !parentingSetting.showToParents)) {

                                Object name = parentingSetting.getName();
                                // An icon value from the settings is used when it is not empty;
                                // otherwise the stamp drawable is used.
                                Object icon;
                                if (parentingSetting.menuIcon != null && !parentingSetting.menuIcon.isEmpty()) {
                                    icon = parentingSetting.menuIcon;
                                } else {
                                    icon = R.drawable.ic_menu_stamp;
                                }
                                Integer value = 25;

                                addMenuItem(name, value, icon);

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the course entry with code 9. The user must be able to mark attendance or take courses,
     * or have a related user who can take courses.
     */
    public void checkCourse(){
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){
            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasCourseModule()){
                    AppUser appUser = AppUser.getDefaultUser();
                    if(appUser != null){
                        List<AppUser> relatedUsers = AppUser.getRelatedUsers();
                        boolean canTakeCourse = false;
                        for(int i=0;i<relatedUsers.size();i++) {
                            AppUser related = relatedUsers.get(i);
                            if (related.canTakeCourse()) {
                                canTakeCourse = true;
                                break;
                            }
                        }
                        if(appUser.canMarkAttendance() || appUser.canTakeCourse() || canTakeCourse) {
                            Integer icon = R.drawable.ic_menu_attendance;
                            Integer value = 9;
                            Integer name = R.string.menu_course;

                            addMenuItem(name, value, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the evaluation entry with code 32 for users who can mark evaluations, with its title
     * from the SPE settings. Nothing is added when those settings are missing.
     */
    public void checkSPE(){
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){

            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasSPEModule()){

                    AppUser appUser = AppUser.getDefaultUser();
                    if(appUser != null){
                        System.out.println(appUser.canMarkEvaluation());
                        if(appUser.canMarkEvaluation()){

                            SPESettings speSettings = SPESettings.speSettings();
                            if(speSettings != null) {

                                Object name = speSettings.getName();
                                Integer value = 32;
                                Integer icon = R.drawable.ic_menu_spe;

                                addMenuItem(name, value, icon);

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the schedule entry with code 20 for users who can teach courses.
     */
    public void checkSchedule() {
        CustomerInfo customerInfo = application.getCustomer();
        if(customerInfo != null){

            if(customerInfo.isDefaultLandingPage()) {
                if(customerInfo.hasScheduleModule()){

                    AppUser appUser = AppUser.getDefaultUser();
                    if(appUser != null){
                        if(appUser.canTeachCourse()) {
                            Object name = R.string.menu_schedule;
                            Integer value = 20;
                            Integer icon  = R.drawable.ic_menu_schedule;

                            addMenuItem(name, value, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the logout entry with code 0x2000 (8192). addFacebook checks the same canLogout test to
     * decide how many trailing entries to skip, so this should be the last entry added.
     */
    public void checkLogout(){
        CustomerInfo customerInfo = application.getCustomer();
        if (customerInfo != null) {
            AppUser appUser = AppUser.getDefaultUser();
            if (appUser != null) {
                if (appUser.canLogout()) {
                    Object name = R.string.menu_logout;
                    Integer value = 0x2000;
                    Integer icon = R.drawable.ic_menu_logout;
                    addMenuItem(name, value, icon);
                }
            }
        }
    }

    /**
     * Works in two stages. The first call only starts the request and adds nothing. A later call
     * adds the entry and refreshes the fragment's adapter if the link has arrived by then.
     */
    public void checkFacebook() {
        if(!checkedFacebook) {
            checkedFacebook = true;
            // The callback only stores the link. It does not refresh the menu, so the entry
            // appears at the next checkFacebook call after the response.
            APIHttpClient.getString("/api/getFacebookLink", new APIHttpClient.FutureCallback(){

                @Override
                public void onException(int statusCode, Exception e) {
                    // Only a 404 is logged. Other failures leave facebookLink null without any
                    // trace.
                    if (statusCode == 404) {
                        Log.d("SelnoNorLog", "No Facebook Record Found.");
                    }
                }

                @Override
                public void onGetData(final int statusCode, final Object object) {
                    // The cast happens on the network callback thread, before the status is
                    // checked. The link is stored later on the UI thread and only for status 200.
                    final String result = (String)object;
                    menuListFragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode == 200) {
                                facebookLink = result;
                            }
                        }
                    });
                }
            });
        } else {
            // Each call made after the link is known inserts another Facebook entry. Call this
            // once per menu rebuild, after clearMenu and the other checks.
            if(facebookLink != null) {
                addFacebook();
                // The adapter has to be told about the insert, because addFacebook changes the
                // lists behind the adapter's back.
                menuListFragment.menuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null until a status 200 response has been handled on the UI thread.
     */
    public String getFacebookLink() {
        return facebookLink;
    }

    /**
     * Returns the list kept by checkPages, or null if pages were never loaded. A page's index here
     * matches its menu code minus 0x10000.
     */
    public List<Pages> getPages() {
        return pages;
    }

    /**
     * Sets up the fragment's vendor logo button, not a menu entry. When no customer is loaded, the
     * button's visibility and click handler are left unchanged.
     */
    public void checkRalteToButton() {
        CustomerInfo customerInfo = application.getCustomer();
        if (customerInfo != null) {
            // The button is shown only when the settings module is off and the logo flag is on. In
            // every other case it is hidden.
            if (!customerInfo.hasSettingModule() && customerInfo.showRalteToLogo) {
                menuListFragment.ralteToButton.setVisibility(View.VISIBLE);
                menuListFragment.ralteToButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click sends an ACTION_VIEW intent for a fixed web address,
                                // which the system passes to whichever app handles such links.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.menu-vendor.example"));
                                menuListFragment.startActivity(browserIntent);
                            }
                        }
                );
            } else {
                menuListFragment.ralteToButton.setVisibility(View.GONE);
            }
        }
    }
}
