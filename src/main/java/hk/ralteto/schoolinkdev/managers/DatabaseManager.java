/*
 * Builds the ActiveAndroid configuration for the app's single local SQLite database: its file
 * name, its schema version and the model classes that get tables. Every model persisted elsewhere,
 * such as the chat and message-type tables rewritten by JsonUtils.saveListJson, must be listed
 * here.
 */
package hk.ralteto.schoolinkdev.managers;

import android.content.Context;

import com.activeandroid.Configuration;

import hk.ralteto.schoolinkdev.models.AppMenuItems;
import hk.ralteto.schoolinkdev.models.AppPolicy;
import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.AppUserTypes;
import hk.ralteto.schoolinkdev.models.ContactRecords;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.MobileSideMenu;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.models.StartupPage;
import hk.ralteto.schoolinkdev.models.TeacherLeave.TeacherLeaveSettings;
import hk.ralteto.schoolinkdev.models.booking.BookingPages;
import hk.ralteto.schoolinkdev.models.booking.BookingSettings;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.models.chat.ChatUsers;
import hk.ralteto.schoolinkdev.models.chat.LocalChatMessages;
import hk.ralteto.schoolinkdev.models.course.CourseSchedules;
import hk.ralteto.schoolinkdev.models.course.SemesterCalendars;
import hk.ralteto.schoolinkdev.models.course.TimetableDays;
import hk.ralteto.schoolinkdev.models.course.TimetablePeriods;
import hk.ralteto.schoolinkdev.models.course.Timetables;
import hk.ralteto.schoolinkdev.models.eca.ECASettings;
import hk.ralteto.schoolinkdev.models.homework.HWSetting;
import hk.ralteto.schoolinkdev.models.leave.LeaveApplications;
import hk.ralteto.schoolinkdev.models.message.MessageMarked;
import hk.ralteto.schoolinkdev.models.message.MessageQuestions;
import hk.ralteto.schoolinkdev.models.message.MessageReplies;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.models.parenting.ParentingSetting;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioActivityType;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioPages;
import hk.ralteto.schoolinkdev.models.portfolio.PortfolioSettings;
import hk.ralteto.schoolinkdev.models.spe.SPESettings;
import hk.ralteto.schoolinkdev.models.stamp.StampSettings;
import hk.ralteto.schoolinkdev.models.sticker.StickerCache;
import hk.ralteto.schoolinkdev.models.sticker.StickerSetting;

public class DatabaseManager {

    /** The local database and every table the models keep in it. */
    public static Configuration getDatabaseConfiguration(Context context) {
        // The file name fixes which database is opened, so changing it starts from an empty file
        // and leaves the old data behind. ActiveAndroid creates tables when the file is first
        // made, and on an installed app it re-runs table creation and migration scripts only when
        // this version number rises. Adding a model class or column without raising the version
        // therefore leaves existing installs without it. Because addModelClasses is given,
        // ActiveAndroid uses this list instead of scanning the app for models, so a Model subclass
        // missing from it has no table to save into or query.
        return new Configuration.Builder(context)
                .setDatabaseName("SelnoNor.db")
                .setDatabaseVersion(1)
                .addModelClasses(AppUser.class, AppUserTypes.class, CustomerInfo.class, AppSetting.class, AppMenuItems.class,
                        MobileSideMenu.class, Pages.class, StartupPage.class, AppPolicy.class, ContactRecords.class,
                        Messages.class, MessageTypes.class, MessageMarked.class, MessageQuestions.class, MessageReplies.class,
                        ChatGroups.class, ChatUsers.class, ChatMessages.class, LocalChatMessages.class,
                        BookingSettings.class, BookingPages.class, LeaveApplications.class, TeacherLeaveSettings.class,
                        SemesterCalendars.class, Timetables.class, TimetableDays.class, TimetablePeriods.class, CourseSchedules.class,
                        ECASettings.class, SPESettings.class, HWSetting.class, ParentingSetting.class, StampSettings.class,
                        StickerSetting.class, StickerCache.class,
                        PortfolioActivityType.class, PortfolioSettings.class, PortfolioPages.class)
                .create();
    }
}
