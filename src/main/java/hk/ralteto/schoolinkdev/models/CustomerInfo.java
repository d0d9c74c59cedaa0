/*
 * Stores the school's configuration as one ActiveAndroid row per customerID and records which one
 * is current in the defaultCustomerID shared preference. getDefaultCustomer joins the two: it
 * reads the preference, then selects the row with that ID. setDefaultCustomerID therefore changes
 * the current school only once a row with that ID is stored. The module checks test for exact
 * names in the modules list, and the remaining flags are plain stored columns.
 */
package hk.ralteto.schoolinkdev.models;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;

/**
 * The school (customer) this app serves, from /api/getCustomerInfo. Its switched-on modules come
 * from the server as the names in "modules"; landingPage "default" opens the message tabs and the
 * side menu, any other value the app menu grid.
 */
@Table(name = "CustomerInfo")
public class CustomerInfo extends Model {

    /**
     * Unique, so there is one stored row per school; getDefaultCustomer looks the row up by this
     * ID.
     */
    @Column( name = "customerID", unique = true ) public int customerID;
    @Column( name = "name" ) public String name;
    @Column( name = "landingPage" ) public String landingPage;
    /**
     * Starts empty, so a customer built without modules has every module check false.
     */
    @Column( name = "modules" ) public ArrayList<String> modules = new ArrayList<>();
    @Column( name = "appIcon" ) public String appIcon;
    @Column( name = "customerLogo" ) public String customerLogo;
    @Column( name = "loginPageColor" ) public String loginPageColor;
    @Column( name = "loginPageType" ) public int loginPageType;
    @Column( name = "appDefaultLanguage" ) public String appDefaultLanguage;
    @Column( name = "forgetPasswordDeliveryChannel" ) public String forgetPasswordDeliveryChannel;
    @Column( name = "contactModuleType" ) public int contactModuleType;
    @Column( name = "attendanceType" ) public int attendanceType;
    @Column( name = "calendarType" ) public String calendarType;
    @Column( name = "calendarContent" ) public String calendarContent;
    @Column( name = "showAppPolicy" ) public boolean showAppPolicy;
    @Column( name = "showAboutButtonInApp" ) public boolean showAboutButtonInApp;
    @Column( name = "showRalteToLogo" ) public boolean showRalteToLogo;
    @Column( name = "showToParentsDefault" ) public boolean showToParentsDefault;
    @Column( name = "showToStudentsDefault" ) public boolean showToStudentsDefault;
    @Column( name = "enableMobilePayment" ) public boolean enableMobilePayment;
    @Column( name = "paymentShowToParents" ) public boolean paymentShowToParents;
    @Column( name = "paymentShowToStudents" ) public boolean paymentShowToStudents;
    @Column( name = "portfolioShowToParents" ) public boolean portfolioShowToParents;
    @Column( name = "portfolioShowToStudents" ) public boolean portfolioShowToStudents;
    @Column( name = "portfolioShowToTeachers" ) public boolean portfolioShowToTeachers;
    @Column( name = "portfolioCreateActivityShowToStudentsInApp" ) public boolean portfolioCreateActivityShowToStudentsInApp;
    @Column( name = "displayStudentLearningLogs" ) public boolean displayStudentLearningLogs;
    @Column( name = "portfolioStudentDescriptionsShowToStudentsInApp" ) public boolean portfolioStudentDescriptionsShowToStudentsInApp;
    @Column( name = "portfolioStudentDescriptionsEngShowToStudentsInApp" ) public boolean portfolioStudentDescriptionsEngShowToStudentsInApp;
    @Column( name = "albumShowFoldersInApp" ) public boolean albumShowFoldersInApp;
    @Column( name = "androidPopupFeature" ) public boolean androidPopupFeature;
    @Column( name = "allowChangePassword" ) public boolean allowChangePassword;
    @Column( name = "allowResetPassword" ) public boolean allowResetPassword;
    @Column( name = "allowCreateGroup" ) public boolean allowCreateGroup;
    @Column( name = "appMessageListDisplay" ) public boolean appMessageListDisplay;
    @Column( name = "replyMessageConfirm" ) public boolean replyMessageConfirm;

    /**
     * ActiveAndroid builds the rows it reads back through this no-argument constructor.
     */
    public CustomerInfo() {
        super();
    }

    /** The stored customer whose ID is the default one; none while that ID is 0. */
    public static CustomerInfo getDefaultCustomer(Context context) {
        // The preference falls back to 0 until setDefaultCustomerID has run; executeSingle then
        // gives null unless a row with that ID is stored.
        int customerID = PreferenceManager.getDefaultSharedPreferences(context).getInt("defaultCustomerID", 0);
        return new Select().from(CustomerInfo.class).where("customerID = ?", customerID).executeSingle();
    }

    public static void setDefaultCustomerID(Context context, int customerID) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getDefaultCustomer call that follows already sees the new ID.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("defaultCustomerID", customerID).apply();
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultLandingPage() {
        // Calling equals on the literal makes a null landingPage count as not default, which leads
        // to the app menu grid.
        return "default".equals(landingPage);
    }

    /**
     * An exact, case-sensitive list lookup: "Portfolio" would not match "portfolio".
     */
    private boolean hasModule(String module) {
        return modules.contains(module);
    }

    /**
     * Each check below tests one fixed name in the server's modules list; a name missing from the
     * list, or spelled differently in either place, reads as that module being off.
     */
    public boolean hasSettingModule() { return hasModule("setting"); }

    public boolean hasPagesModule() { return hasModule("pages"); }

    public boolean hasSendMessageModule() { return hasModule("sendMessage"); }

    public boolean hasEmergencyModule() { return hasModule("emergency"); }

    public boolean hasECAModule() { return hasModule("eca"); }

    public boolean hasHomeworkModule() { return hasModule("homework"); }

    public boolean hasContactModule() { return hasModule("contact"); }

    public boolean hasActvityModule() { return hasModule("activity"); }

    public boolean hasBookingModule() { return hasModule("booking"); }

    public boolean hasTeacherLeaveModule() { return hasModule("teacherLeave"); }

    public boolean hasLeaveApplicationModule() { return hasModule("leaveApplication"); }

    public boolean hasStampModule() { return hasModule("stamp"); }

    public boolean hasAttendanceModule() { return hasModule("attendance"); }

    public boolean hasPaymentModule() { return hasModule("payment"); }

    public boolean hasPortfolioModule() { return hasModule("portfolio"); }

    public boolean hasCalendarModule() { return hasModule("calendar"); }

    public boolean hasStickerModule() { return hasModule("sticker"); }

    public boolean hasPhotoAlbumModule() { return hasModule("photoAlbum"); }

    public boolean hasParentingModule() { return hasModule("parenting"); }

    public boolean hasCourseModule() { return hasModule("course"); }

    public boolean hasSPEModule() { return hasModule("spe"); }

    public boolean hasScheduleModule() { return hasModule("schedule"); }

    public boolean hasChatModule() { return hasModule("chat"); }

    public boolean hasGroupMessageModule() { return hasModule("groupMessage"); }
}
