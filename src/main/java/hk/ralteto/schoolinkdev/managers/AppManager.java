/*
 * Static wrappers around the school server's endpoints, called through APIHttpClient for the
 * `/api` routes and through RestClient for the `/rest` routes. Most `/api` replies are a JSON
 * object whose Success flag decides the outcome and whose Data holds the payload or, on failure,
 * the error text. Each method then does one of two things with the result. It may persist it
 * locally through JsonUtils.saveListJson or AppUser.replace and report only success or failure. Or
 * it may pass the Data element on through a GetJsonCallback. Many requests are keyed on
 * AppUser.getDefaultUser. The adapters near the end re-deliver GetJsonCallback results on the UI
 * thread, parsed by Gson. showAppPolicyDialog chains one dialog per policy before posting the
 * verification.
 */
package hk.ralteto.schoolinkdev.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.android.device.DeviceName;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.JsonUtils;
import hk.ralteto.schoolinkdev.helpers.LanguageHelper;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.models.AppMenuItems;
import hk.ralteto.schoolinkdev.models.AppPolicy;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CheckInRecords;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.MobileSideMenu;
import hk.ralteto.schoolinkdev.models.Pages;
import hk.ralteto.schoolinkdev.models.StartupPage;
import hk.ralteto.schoolinkdev.models.message.MessageQuestions;
import hk.ralteto.schoolinkdev.models.message.MessageReplies;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReportTeacher;
import hk.ralteto.schoolinkdev.models.course.CourseAttendances;
import hk.ralteto.schoolinkdev.models.course.CourseScheduleMap;
import hk.ralteto.schoolinkdev.models.course.CourseSchedules;
import hk.ralteto.schoolinkdev.models.course.MentorGroup;
import hk.ralteto.schoolinkdev.models.course.SemesterCalendars;
import hk.ralteto.schoolinkdev.models.course.TimetableDays;
import hk.ralteto.schoolinkdev.models.course.TimetablePeriods;
import hk.ralteto.schoolinkdev.models.course.Timetables;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.network.RestClient;
import hk.ralteto.schoolinkdev.ui.htmldialog.HtmlDialog;
import hk.ralteto.schoolinkdev.ui.htmldialog.HtmlDialogFragment;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import okhttp3.FormBody;

public class AppManager {

    /**
     * On Success the Data object is handed to app.setCustomer before the callback hears success,
     * so code running in onSuccess can already read the customer. A false Success and a transport
     * error both end in onFailure. The reply is cast straight to JsonObject, so the endpoint must
     * answer with an object.
     */
    public static void getCustomerInfo(final SelnoNorApplication app, final CompletionCallback callback) {
        APIHttpClient.getJsonObject("/api/getCustomerInfo", new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                if (jsonObj.get("Success").getAsBoolean()) {
                    app.setCustomer(jsonObj.get("Data").getAsJsonObject());
                    callback.onSuccess();
                }
                else callback.onFailure();
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure();
            }
        });
    }



    /**
     * With no default user no request is made and the callback is never called. On Success the
     * Data string is the device id the server issued. Any reply that arrives is reported through
     * onSuccess, whatever its Success flag.
     */
    public static void registerUserDevice(final Context context, final CompletionCallback callback) {
        AppUser user = AppUser.getDefaultUser();
        if (user != null) {
            WeakHashMap<String, String> params = new WeakHashMap<>();
            params.put("userID", Integer.toString(user.userID));
            params.put("deviceType", SystemHelper.getDeviceType(context));
            APIHttpClient.post("/api/registerUserDevice", params, new APIHttpClient.FutureCallback() {
                @Override
                public void onGetData(int code, Object result) {
                    JsonObject jsonObj = (JsonObject) result;
                    boolean success = jsonObj.get("Success").getAsBoolean();
                    if (success) {
                        // The id is first sent to updateUserDevice with a null token, so it
                        // becomes both udid and deviceToken there. It is then kept locally by
                        // saveDeviceInfo together with SystemHelper's device name.
                        updateUserDevice(context, jsonObj.get("Data").getAsString(), null);
                        saveDeviceInfo(context, jsonObj.get("Data").getAsString(), SystemHelper.getDeviceName(context));
                    }
                    callback.onSuccess();
                }

                @Override public void onException(int code, Exception error) {
                    callback.onFailure();
                }
            });
        }
    }


    /**
     * Posts the default user's id with the given token as udid; VerifyDeviceCallback reads the
     * reply and decides which callback methods run. With no default user neither the request nor
     * the callback happens.
     */
    public static void verifyUserDevice(String token, final CompletionCallback callback) {
        AppUser user = AppUser.getDefaultUser();
        if (user != null) {
            WeakHashMap<String, String> params = new WeakHashMap<>();
            params.put("userID", Integer.toString(user.userID));
            params.put("udid", token);
            APIHttpClient.post("/api/verifyUserDevice", params, new VerifyDeviceCallback(callback));
        }
    }


    /**
     * One request covers every stored user, not only the default one: the ids are joined with
     * commas, so users 12 and 34 send userID "12,34". No request goes out when no users are
     * stored. Its reply and errors are dropped, so callers learn nothing of the outcome.
     */
    public static void updateUserDevice(final Context context, final String remoteToken, final String token) {
        SharedPreferences prefs = PreferenceHelper.getSharedPreferences(context);
        List<AppUser> users = AppUser.getAllUsers();
        if (users.size() > 0) {
            WeakHashMap<String, String> params = new WeakHashMap<>();
            ArrayList<String> userIDs = new ArrayList<>();
            for(AppUser user : users) {
                userIDs.add(Integer.toString(user.userID));
            }
            params.put("userID", TextUtils.join(",", userIDs));
            params.put("udid", remoteToken);
            params.put("deviceType", SystemHelper.getDeviceType(context));
            // Build.MODEL is the raw model string; capitalizedModel stays equal to it when it is
            // empty or null, since TextUtils.isEmpty covers both.
            String model = Build.MODEL;
            String capitalizedModel = model;
            if (!TextUtils.isEmpty(model)) {
                // capitalize the first letter of every word
                capitalizedModel = "";
                // startOfWord is set only by whitespace and cleared only by a letter, so the first
                // letter after a space is raised even behind digits. For example, "pixel 7a"
                // becomes "Pixel 7A", while "sm-g991b" becomes "Sm-g991b" because a dash does not
                // start a word.
                boolean startOfWord = true;
                for (char c : model.toCharArray()) {
                    if (startOfWord && Character.isLetter(c)) {
                        capitalizedModel += Character.toUpperCase(c);
                        startOfWord = false;
                        continue;
                    }
                    if (Character.isWhitespace(c)) {
                        startOfWord = true;
                    }
                    capitalizedModel += c;
                }
            }
            // The capitalized model is only the fallback DeviceName returns when it knows no
            // market name for this codename and model pair.
            params.put("deviceModel", DeviceName.getDeviceName(Build.DEVICE, Build.MODEL, capitalizedModel));
            // Both notification settings default to on when never stored and are sent as "1" or
            // "0".
            boolean enableSound = prefs.getBoolean("notificationSound", true);
            boolean enableVibration = prefs.getBoolean("notificationVibration", true);
            params.put("enableSound", enableSound ? "1" : "0");
            params.put("enableVibration", enableVibration ? "1" : "0");
            // A null token means the caller has only the server-issued id, so remoteToken fills
            // both udid and deviceToken; otherwise the given token is the deviceToken.
            if (token == null) {
                params.put("deviceToken", remoteToken);
            } else {
                params.put("deviceToken", token);
            }
            APIHttpClient.post("/api/updateUserDevice", params, new APIHttpClient.FutureCallback() {
                @Override
                public void onGetData(int code, Object result) {
                }

                @Override public void onException(int code, Exception error) {
                }
            });
        }
    }


    /**
     * Sends the default user's id with the device id as udid, and maps Success to the callback.
     * With no default user nothing is sent and the callback never runs, so userLogout then sends
     * no logout broadcast.
     */
    public static void unRegisterUserDevice(String token, final CompletionCallback callback) {
        AppUser user = AppUser.getDefaultUser();
        if (user != null) {
            WeakHashMap<String, String> params = new WeakHashMap<>();
            params.put("userID", Integer.toString(user.userID));
            params.put("udid", token);
            APIHttpClient.post("/api/unRegisterUserDevice", params, new APIHttpClient.FutureCallback() {
                @Override
                public void onGetData(int code, Object result) {
                    JsonObject jsonObj = (JsonObject) result;
                    boolean success = jsonObj.get("Success").getAsBoolean();
                    if (success)
                        callback.onSuccess();
                    else
                        callback.onFailure();
                }

                @Override public void onException(int code, Exception error) {
                    callback.onFailure();
                }
            });
        }
    }


    /**
     * The pages in Data replace the stored ones. Any reply that arrives counts as success.
     */
    public static void getStartupPages(final CompletionCallback callback) {
        APIHttpClient.getJsonObject("/api/getStartupPages", new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                // Success is not read here; the Data array is saved as StartupPage records and
                // success is reported.
                JsonUtils.saveListJson(((JsonObject) result).get("Data").getAsJsonArray(), StartupPage.class);
                callback.onSuccess();
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure();
            }
        });
    }


    /** Stores the pages the user (or, before login, anyone) may see; a null callback hears nothing. */
    public static void getPages(final CompletionCallback callback) {
        AppUser user = AppUser.getDefaultUser();
        // For example, user 57 asks for /api/getPages?userID=57; with no default user the query is
        // left off entirely.
        String query = (user != null) ? "?userID=" + user.userID : "";
        APIHttpClient.getJsonObject("/api/getPages" + query, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                // Storage is updated on Success before the null check, so updateAppInfo(null)
                // still refreshes the saved pages.
                if (success) JsonUtils.saveListJson(jsonObj.get("Data").getAsJsonArray(), Pages.class);
                if (callback == null) return;
                if (success) callback.onSuccess();
                else callback.onFailure();
            }

            @Override public void onException(int code, Exception error) {
                if (callback != null) callback.onFailure();
            }
        });
    }


    /**
     * RestClient answers this route with a bare JSON array rather than the Success/Data object, so
     * the result is saved as AppMenuItems directly and any reply counts as success.
     */
    public static void getAppMenuItems(final CompletionCallback callback) {
        RestClient.get("/rest/appMenuItems", new APIHttpClient.FutureCallback() {

            @Override
            public void onGetData(int statusCode, Object result) {
                JsonUtils.saveListJson((JsonArray) result, AppMenuItems.class);
                callback.onSuccess();
            }

            @Override public void onException(int statusCode, Exception error) {
                callback.onFailure();
            }
        });
    }


    /**
     * Silent when there is no default user: no request is made and no callback method fires.
     * UserInfoResponseCallback decides which methods of the callback run.
     */
    public static void getUserInfo(final GetUserInfoCallback callback) {
        AppUser user = AppUser.getDefaultUser();
        if (user == null) return;

        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("userID", Integer.toString(user.userID));
        APIHttpClient.post("/api/getUserInfo", params, new UserInfoResponseCallback(callback));
    }


    /**
     * Unlike the sibling getters, success hands over the whole reply object rather than its Data.
     * A refusal turns the Data string into the exception message, and transport errors pass
     * through unchanged.
     */
    public static void getAttendanceSetting(int userID, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));
        APIHttpClient.post("/api/getAttendanceSetting", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj);
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * The user id goes out as form data. Success passes the Data element as it is; a refusal wraps
     * the Data string in an exception; transport errors reach onFailure unchanged.
     */
    public static void getClasses(int userID, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));
        APIHttpClient.post("/api/getClasses", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * Asks by class id rather than user id and reports the same way: Data on success, the Data
     * string as the error on refusal.
     */
    public static void getClassStudents(int classID, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("classID", Integer.toString(classID));
        APIHttpClient.post("/api/getClassStudents", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * Both ids are sent as form fields; the result is the raw Data element, which the
     * JsonRequestCallback overload further down parses into MentorGroup objects.
     */
    public static void getMentorGroups(int userID, int courseSemesterID, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));
        formBuilder.add("courseSemesterID", Integer.toString(courseSemesterID));
        APIHttpClient.post("/api/getMentorGroups", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * Both callbacks go to RelatedUsersResponseCallback, which handles the reply; with no default
     * user neither is ever called.
     */
    public static void getRelatedUsers(final CompletionCallback callback, final UpdateCallback updateCallback) {
        AppUser user = AppUser.getDefaultUser();
        if (user == null) return;

        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("userID", Integer.toString(user.userID));
        APIHttpClient.post("/api/getRelatedUsers", params, new RelatedUsersResponseCallback(callback, updateCallback));
    }


    public static void getActiveSemester(final CompletionCallback callback) {
        APIHttpClient.getJsonObject("/api/courseGetActiveSemester", new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success) {
                    // Data is one semester object. Its five arrays, calendars, timetables, days,
                    // periods and schedules, are each saved as their own model list before the
                    // user is touched.
                    JsonObject semester = jsonObj.get("Data").getAsJsonObject();
                    JsonUtils.saveListJson(semester.getAsJsonArray("courseCalendars"), SemesterCalendars.class);
                    JsonUtils.saveListJson(semester.getAsJsonArray("timetables"), Timetables.class);
                    JsonUtils.saveListJson(semester.getAsJsonArray("timetableDays"), TimetableDays.class);
                    JsonUtils.saveListJson(semester.getAsJsonArray("timetablePeriods"), TimetablePeriods.class);
                    JsonUtils.saveListJson(semester.getAsJsonArray("courseSchedules"), CourseSchedules.class);
                    // The semester is added to the default user's courseSemesters, and replace
                    // stores the changed user. Without a default user the lists are still saved
                    // and success is still reported.
                    AppUser defaultUser = AppUser.getDefaultUser();
                    if (defaultUser != null) {
                        defaultUser.courseSemesters.put(semester);
                        defaultUser.replace();
                    }
                    callback.onSuccess();
                }
                else callback.onFailure();
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure();
            }
        });
    }


    public static void getAllCourses(final CompletionCallback callback) {

        APIHttpClient.getJsonObject("/api/getAllCourses", new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success) {
                    // The Data array goes into the default user's courses and replace stores it.
                    // As in getActiveSemester, success is reported even when there is no default
                    // user to update.
                    AppUser user = AppUser.getDefaultUser();
                    if (user != null) {
                        user.courses.put(jsonObj.get("Data").getAsJsonArray());
                        user.replace();
                    }
                    callback.onSuccess();
                }
                else callback.onFailure();
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure();
            }
        });
    }


    /**
     * Each id becomes a separate scheduleIDs[] field, so ids [3, 8] send scheduleIDs[]=3 and
     * scheduleIDs[]=8; an empty list sends no such field. The calendar id and every schedule id
     * are also written to the debug log.
     */
    public static void getCourseSchedules(int userID, ArrayList<Integer> scheduleIDs, int calendarID, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));
        formBuilder.add("calendarID", Integer.toString(calendarID));
        Log.d("calendarID", Integer.toString(calendarID));
        for (int i=0; i<scheduleIDs.size(); i++) {
            formBuilder.add("scheduleIDs[]", Integer.toString(scheduleIDs.get(i)));
            Log.d("scheduleIDs[] ", Integer.toString(scheduleIDs.get(i)));
        }

        APIHttpClient.post("/api/getCourseSchedules", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * calendar.calendarID is added as it stands, since it is already text, while the int map id is
     * converted. The Data element is returned unparsed for the caller or the listener overload to
     * read.
     */
    public static void getCourseAttendances(CourseScheduleMap map, SemesterCalendars calendar, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("courseScheduleMapID", Integer.toString(map.mapID));
        formBuilder.add("calendarID", calendar.calendarID);
        APIHttpClient.post("/api/getCourseAttendances", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * Expects a default user, whose id is sent as teacherUserID. Each attendance becomes a field
     * keyed by the student's id; for example, user 101 with flag 2 sends participants[101]=2. Two
     * entries for the same user both go out under the same key.
     */
    public static void saveCourseAttendances(CourseScheduleMap map, SemesterCalendars calendar, ArrayList<CourseAttendances> attendances, final CompletionCallback callback) {
        AppUser user = AppUser.getDefaultUser();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("teacherUserID", Integer.toString(user.userID));
        formBuilder.add("calendarID", calendar.calendarID);
        formBuilder.add("courseScheduleMapID", Integer.toString(map.mapID));
        for (int i=0; i<attendances.size(); i++) {
            CourseAttendances attendance = attendances.get(i);
            formBuilder.add("participants[" + attendance.userID + "]", Integer.toString(attendance.attendanceFlag));
        }

        APIHttpClient.post("/api/saveCourseAttendances", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess();
                else
                    callback.onFailure();
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure();
            }
        });
    }


    public static void getMessageDetail(int messageID, int userID, final CompletionCallback callback) {

        // The filter list holds just the one user, so the form carries only userID[0].
        ArrayList<Integer> filterUserIDs = new ArrayList<>();
        filterUserIDs.add(userID);

        Log.d("SelnoNorLog", "GetMessage: messageID = " + messageID + ", users = " + filterUserIDs.toString());

        // Expects a default user, whose id is sent as defaultUserID next to the filtered user.
        AppUser defaultUser = AppUser.getDefaultUser();
        FormBody.Builder form = new FormBody.Builder();
        for (int i=0; i<filterUserIDs.size(); i++) {
            form.add("userID[" + i + "]", Integer.toString(filterUserIDs.get(i)));
        }
        form.add("defaultUserID", Integer.toString(defaultUser.userID));
        form.add("messageID", Integer.toString(messageID));
        // Chinese with country CN gives zh_cn and any other Chinese locale gives zh_tw; every
        // other language sends en.
        String language = LanguageHelper.isChinese() ? (Locale.getDefault().getCountry().toUpperCase().equals("CN") ? "zh_cn" : "zh_tw") : "en";
        form.add("language", language);

        APIHttpClient.post("/api/getMessageDetail", form.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success) {
                    // Data is a single message. Wrapping it in an array lets the multi-message
                    // handler store it for userID, and the last-login time is posted before
                    // success is reported.
                    JsonArray message = new JsonArray();
                    message.add(jsonObj.get("Data"));
                    Messages.handleMultipleMessages(userID, message);
                    updateLastLoginTime();
                    callback.onSuccess();
                }
                else {
                    callback.onFailure();
                }
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure();
            }
        });
    }


    /**
     * MessageTypesCallback handles the reply and decides when the update callback fires.
     */
    public static void getMessageTypes(final UpdateCallback callback) {
        APIHttpClient.getJsonObject("/api/getMessageTypes", new MessageTypesCallback(callback));
    }


    public static void getCheckInRecords(int userID, Calendar cal, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));
        // Covers the whole month containing cal, from its first to its last actual day. MONTH is
        // zero-based, hence the +1, and %02d pads single digits: MONTH 3 in a year gives startDate
        // ending -04-01 and endDate ending -04-30.
        String start = cal.get(Calendar.YEAR) + "-"
                + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-"
                + String.format("%02d", cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        String end = cal.get(Calendar.YEAR) + "-"
                + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-"
                + String.format("%02d", cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        formBuilder.add("startDate", start);
        formBuilder.add("endDate", end);

        APIHttpClient.post("/api/getCheckInRecords", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * Same reporting as the other getters: Data on success, the Data string as the failure message
     * on refusal.
     */
    public static void getAwayOptions(int userID, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));

        APIHttpClient.post("/api/getAwayOptions", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * The Data element is returned raw; the JsonRequestCallback overload below passes it on as
     * JSON text.
     */
    public static void getAttendanceReport(int userID, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));
        APIHttpClient.post("/api/getAttendanceReport", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * The Data element is returned raw; the list-listener overload below parses it into
     * CourseAttendanceReportTeacher objects.
     */
    public static void getAttendanceReportTeacher(int userID, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));
        APIHttpClient.post("/api/getAttendanceReportTeacher", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    public static void getMessageQuestions(int messageID, final int userID, final GetJsonCallback callback) {
        // The filter and sort are inline JSON in the query string, selecting this message's
        // questions in ascending questionNumber order; userID is appended as a plain parameter.
        final String url = "/rest/messageQuestions?filter=[{\"property\":\"messageID\",\"value\":" + messageID + ",\"operator\": \"=\"}]"
               + "&sort=[{\"property\":\"questionNumber\", \"direction\": \"ASC\"}]"
               + "&userID=" + userID;
        RestClient.get(url, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                // The REST route answers with a bare array, which is saved as MessageQuestions and
                // also handed back unchanged.
                JsonArray arr = (JsonArray) result;
                JsonUtils.saveListJson(arr, MessageQuestions.class);
                callback.onSuccess(arr);
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /** The replies to a message's questions stored under one recipient's status (statusID). */
    public static void getMessageReplies(int statusID, final GetJsonCallback callback) {
        // Sorted by ascending questionID; the array is saved as MessageReplies and returned as
        // well.
        final String url = "/rest/messageReplies?filter=[{\"property\":\"statusID\",\"value\":" + statusID + ",\"operator\": \"=\"}]"
                + "&sort=[{\"property\":\"questionID\", \"direction\": \"ASC\"}]";
        RestClient.get(url, new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonArray arr = (JsonArray) result;
                JsonUtils.saveListJson(arr, MessageReplies.class);
                callback.onSuccess(arr);
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /**
     * The caller builds the whole form; this only sends it and maps Success onto the callback.
     */
    public static void contactCustomer(FormBody.Builder formBuilder, final CompletionCallback callback) {
        APIHttpClient.post("/api/contactCustomer", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                if (success)
                    callback.onSuccess();
                else
                    callback.onFailure();
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure();
            }
        });
    }


    public static void validatePassword(int userID, String password, final GetJsonCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(userID));
        // The password is passed through APIHelper.encodePassword before it is added to the form.
        formBuilder.add("password", APIHelper.encodePassword(password));

        APIHttpClient.post("/api/validatePassword", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                boolean success = jsonObj.get("Success").getAsBoolean();
                // Success carries no payload, so onSuccess gets null. A refusal reads its text
                // from ErrorMsg, not from Data as the other getters do.
                if (success) callback.onSuccess(null);
                else callback.onFailure(new Exception(jsonObj.get("ErrorMsg").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        });
    }


    /** Keeps the device id the server issued, which SystemHelper.getUdid reads, and the device's name. */
    public static void saveDeviceInfo(Context context, String deviceId, String deviceName) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new values.
        PreferenceHelper.getSharedPreferences(context).edit().putString("udid", deviceId).putString("deviceName", deviceName).apply();
    }


    /** Refreshes the stored pages; a null callback hears nothing. */
    public static void updateAppInfo(final CompletionCallback callback) {
        // getPages stores the pages even when the callback is null.
        getPages(callback);
    }


    /**
     * Signs this device out for the user, then has the activity wipe what is stored, as a forced
     * logout does, whatever the server answered.
     */
    public static void userLogout(final SelnoNorApplication app) {
        unRegisterUserDevice(SystemHelper.getUdid(app), new CompletionCallback() {
            @Override
            public void onSuccess() {
                // Forwarding to onFailure makes both outcomes take the same broadcast path.
                onFailure();
            }

            @Override
            public void onFailure() {
                // setPackage keeps the broadcast inside this app. A receiver must match this
                // action and the FORCE_LOGOUT extra to act on it.
                Intent intent = new Intent("hk.selnonor.network.data.action");
                intent.putExtra("FORCE_LOGOUT", "FORCE_LOGOUT");
                intent.setPackage(app.getPackageName());
                app.sendBroadcast(intent);
            }
        });
    }


    public static void updateLastLoginTime() {
        AppUser user = AppUser.getDefaultUser();
        if (user != null) {
            // Locale.US keeps the digits ASCII, and HH gives a 24-hour clock in the device's local
            // time.
            DateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            WeakHashMap<String, String> params = new WeakHashMap<>();
            params.put("userID", Integer.toString(user.userID));
            params.put("lastLoginTime", time.format(new Date()));
            // Results and errors are ignored, and with no default user nothing is sent.
            APIHttpClient.post("/api/updateLastLoginTime", params, new APIHttpClient.FutureCallback() {
                @Override
                public void onGetData(int code, Object result) {
                }

                @Override public void onException(int code, Exception error) {
                }
            });
        }
    }


    public static void getMobileSideMenu(final CompletionCallback callback) {
        // Expects a default user, whose id is sent. Success is not read: Data is saved as
        // MobileSideMenu and any reply counts as success.
        AppUser user = AppUser.getDefaultUser();

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("userID", Integer.toString(user.userID));

        APIHttpClient.post("/api/getMobileSideMenu", formBuilder.build(), new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonUtils.saveListJson(((JsonObject) result).get("Data").getAsJsonArray(), MobileSideMenu.class);
                callback.onSuccess();
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure();
            }
        });
    }


    public static void showAppPolicies(SelnoNorApplication app, final FragmentActivity activity) {
        CustomerInfo customerInfo = app.getCustomer();
        final AppUser user = AppUser.getDefaultUser();

        // Runs only when customer info exists, its showAppPolicy flag is set, and there is a
        // default user.
        if (customerInfo != null && customerInfo.showAppPolicy && user != null) {
            APIHttpClient.getJsonObject("/api/getAppPolicies", new APIHttpClient.FutureCallback() {
                @Override public void onGetData(int code, Object result) {
                    JsonObject jsonObj = (JsonObject) result;
                    boolean success = jsonObj.get("Success").getAsBoolean();
                    if (success) {
                        JsonObject data = jsonObj.get("Data").getAsJsonObject();
                        JsonArray appPoliciesArr = data.get("policies").getAsJsonArray();
                        // The policies are saved whether or not a dialog follows. The chain starts
                        // at index 0 only if the user read when this was called is unverified and
                        // there is at least one policy. Errors are ignored.
                        List<AppPolicy> appPolicies = JsonUtils.saveListJson(appPoliciesArr, AppPolicy.class);
                        if (!user.policyVerified && appPolicies.size() > 0) {
                            AppManager.showAppPolicyDialog(activity, appPolicies, 0);
                        }
                    }
                }

                @Override public void onException(int code, Exception error) {
                }
            });
        }
    }


    /**
     * Shows one policy per dialog. Accept and Reject both move on to index + 1, and after the last
     * policy every policy id is posted for verification. index must lie within policies. A null
     * activity ends the chain quietly.
     */
    public static void showAppPolicyDialog(final FragmentActivity activity, final List<AppPolicy> policies, final int index) {
        if (activity == null) return;

        final AppPolicy policy = policies.get(index);
        final FragmentManager fm = activity.getSupportFragmentManager();
        HtmlDialog.Builder htmlDialogBuilder = new HtmlDialog.Builder();
        htmlDialogBuilder.htmlContent = policy.getContent();
        HtmlDialog htmlDialog = new HtmlDialog();
        htmlDialog.cancelable = true;
        // drop a dialog that is still shown under the same tag
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment previous = fm.findFragmentByTag("tagHtmlDialogFragment");
        if (previous != null) {
            transaction.remove(previous);
            // The removal commits in its own transaction before the new dialog is shown under the
            // same tag.
            transaction.commit();
        }
        htmlDialog.htmlContent = htmlDialogBuilder.htmlContent;
        htmlDialog.negativeButtonText = null;
        htmlDialog.positiveButtonText = null;
        // The dialog ends up non-cancelable with both buttons shown, so the user can only leave it
        // by pressing Accept or Reject.
        htmlDialog.cancelable = false;
        htmlDialog.showPositiveButton = true;
        htmlDialog.showNegativeButton = true;
        htmlDialog.positiveButtonText = activity.getString(R.string.button_accept);
        htmlDialog.negativeButtonText = activity.getString(R.string.button_reject);
        HtmlDialogFragment.HtmlDialogListener listener = new HtmlDialogFragment.HtmlDialogListener() {
            @Override
            public void onPositiveClicked() {
                if (index < policies.size() - 1)
                    AppManager.showAppPolicyDialog(activity, policies, index + 1);
                else
                    verifyPolicy();
            }

            @Override
            public void onNegativeClicked() {
                if (index < policies.size() - 1)
                    AppManager.showAppPolicyDialog(activity, policies, index + 1);
                else
                    verifyPolicy();
            }

            // Every policy shown is sent, with explicit indexes: appPolicyIDs[0], appPolicyIDs[1], ...
            private void verifyPolicy() {
                AppUser user = AppUser.getDefaultUser();
                if (user == null) return;

                FormBody.Builder form = new FormBody.Builder();
                form.add("userID", Integer.toString(user.userID));
                for (int i = 0; i < policies.size(); i++)
                    form.add("appPolicyIDs[" + i + "]", Integer.toString(policies.get(i).appPolicyID));

                APIHttpClient.post("/api/verifyAppPolicy", form.build(), new APIHttpClient.FutureCallback() {
                    @Override public void onGetData(int code, Object result) {
                        JsonObject jsonObj = (JsonObject) result;
                        boolean verified = jsonObj.get("Success").getAsBoolean();
                        // Only a successful verification marks the user and stores them, then the
                        // application reloads its web views. A refusal or error leaves
                        // policyVerified false, so the dialogs come back the next time
                        // showAppPolicies runs.
                        if (verified) {
                            AppUser user = AppUser.getDefaultUser();
                            if (user != null) {
                                user.policyVerified = true;
                                user.replace();
                                ((SelnoNorApplication)activity.getApplication()).refreshWebViews();
                            }
                        }
                    }

                    @Override public void onException(int code, Exception error) {
                    }
                });
            }
        };

        // The listener sits in a static field of HtmlDialogFragment rather than in the arguments,
        // so each new dialog replaces the one set for the previous policy.
        HtmlDialogFragment.listener = listener;
        HtmlDialogFragment dialogFragment = new HtmlDialogFragment();
        Bundle args = new Bundle();
        // The HTML text is passed under the keyHtmlResId key, and the title is left null.
        args.putString("keyHtmlResId", htmlDialog.htmlContent);
        args.putString("keyTitle", null);
        args.putBoolean("keyShowNegativeButton", htmlDialog.showNegativeButton);
        args.putString("keyNegativeButtonText", htmlDialog.negativeButtonText);
        args.putBoolean("keyShowPositiveButton", htmlDialog.showPositiveButton);
        args.putString("keyPositiveButtonText", htmlDialog.positiveButtonText);
        args.putBoolean("keyCancelable", htmlDialog.cancelable);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "tagHtmlDialogFragment");
    }


    public static void getWebViewNotificationCount(int userID, String path, final GetJsonCallback callback) {
        // The user id goes out as text through string concatenation.
        APIHttpClient.post("/api/getWebViewNotificationCount",
                new FormBody.Builder()
                        .add("userID", "" + userID)
                        .add("path", path)
                        .build(),
                new APIHttpClient.FutureCallback() {
                    @Override
                    public void onGetData(int statusCode, Object result) {
                        JsonObject jsonObj = (JsonObject) result;
                        boolean success = jsonObj.get("Success").getAsBoolean();
                        // A refusal gives an exception with no message, unlike the siblings that
                        // use the Data text.
                        if (success)
                            callback.onSuccess(jsonObj.get("Data"));
                        else
                            callback.onFailure(new Exception());
                    }
                    @Override public void onException(int i, Exception e) {
                        callback.onFailure(e);
                    }
                });
    }







    /** Hands Data to the callback on Success, else the failure text in Data as an exception. */
    static APIHttpClient.FutureCallback dataCallback(final GetJsonCallback callback) {
        return new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                JsonObject jsonObj = (JsonObject) result;
                if (jsonObj.get("Success").getAsBoolean())
                    callback.onSuccess(jsonObj.get("Data"));
                else
                    callback.onFailure(new Exception(jsonObj.get("Data").getAsString()));
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        };
    }

    /** Hands the whole reply to the callback, which reads success and data itself. */
    static APIHttpClient.FutureCallback replyCallback(final GetJsonCallback callback) {
        return new APIHttpClient.FutureCallback() {
            @Override
            public void onGetData(int code, Object result) {
                // Success is not checked here, so a refusing reply also arrives in onSuccess.
                callback.onSuccess((JsonElement) result);
            }

            @Override public void onException(int code, Exception error) {
                callback.onFailure(error);
            }
        };
    }

    // The course screens take their answers in these shapes, on the UI thread: a parsed model, or
    // the data as JSON text where the screen parses it.

    public interface JsonRequestCallback {
        /**
         * ex is null on success and result is null on failure. url is the endpoint path given when
         * the adapter was built, and result is either JSON text or a parsed object.
         */
        void callback(Exception ex, String url, Object result);
    }

    public interface OnCompleteListener<T> {
        /**
         * result true comes with the parsed model and a null error; false comes with a null model
         * and the error.
         */
        void onComplete(boolean result, T model, Exception error);
    }

    public interface OnCompleteListProcessListener<T> {
        void onComplete(boolean result, List<T> model, Exception error);
    }

    /**
     * Bound to the main looper, so each adapter below delivers on the UI thread whatever thread
     * the network callback ran on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static GetJsonCallback onMain(final String url, final JsonRequestCallback callback, final Type type) {
        return new GetJsonCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                // A null type yields Data's JSON text; otherwise Gson parses Data into that type.
                // Parsing runs on the network callback's thread, and only the delivery is posted.
                Object result = type == null ? data.toString() : new Gson().fromJson(data, type);
                mainHandler.post(() -> callback.callback(null, url, result));
            }

            @Override
            public void onFailure(Exception e) {
                mainHandler.post(() -> callback.callback(e, url, null));
            }
        };
    }

    private static <T> GetJsonCallback onMain(final OnCompleteListener<T> listener, final Type type) {
        return new GetJsonCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                // The model is parsed before posting, so the listener receives a ready object on
                // the UI thread; failures arrive with a null model.
                T model = new Gson().fromJson(data, type);
                mainHandler.post(() -> listener.onComplete(true, model, null));
            }

            @Override
            public void onFailure(Exception e) {
                mainHandler.post(() -> listener.onComplete(false, null, e));
            }
        };
    }

    /** The report as JSON text. */
    public static void getAttendanceReport(int userID, JsonRequestCallback callback) {
        // Built with a null type, so the caller gets the report as JSON text rather than a parsed
        // object.
        getAttendanceReport(userID, onMain("/api/getAttendanceReport", callback, null));
    }

    /** An ArrayList of MentorGroup. */
    public static void getMentorGroups(int userID, int courseSemesterID, JsonRequestCallback callback) {
        // The result arrives as an ArrayList of MentorGroup typed as Object, so the receiver casts
        // it.
        getMentorGroups(userID, courseSemesterID, onMain("/api/getMentorGroups", callback, new TypeToken<ArrayList<MentorGroup>>() {}.getType()));
    }

    public static void getCourseSchedules(int userID, ArrayList<Integer> scheduleIDs, int calendarID, OnCompleteListener<List<CourseSchedules>> listener) {
        getCourseSchedules(userID, scheduleIDs, calendarID, onMain(listener, new TypeToken<List<CourseSchedules>>() {}.getType()));
    }

    public static void getCourseAttendances(CourseScheduleMap map, SemesterCalendars calendar, OnCompleteListener<ArrayList<CourseAttendances>> listener) {
        getCourseAttendances(map, calendar, onMain(listener, new TypeToken<ArrayList<CourseAttendances>>() {}.getType()));
    }

    /** The record of cal's day; one with no times when the day has none. */
    public static void getCheckInRecords(int userID, Calendar cal, final OnCompleteListener<CheckInRecords> listener) {
        // day comes from cal itself, while the request covers cal's whole month, so the returned
        // list is scanned for a matching checkInDate; if several match, the last one wins.
        final String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
        getCheckInRecords(userID, cal, onMain(new OnCompleteListener<List<CheckInRecords>>() {
            @Override
            public void onComplete(boolean result, List<CheckInRecords> records, Exception error) {
                CheckInRecords record = new CheckInRecords();
                if (result) for (CheckInRecords r : records) if (day.equals(r.checkInDate)) record = r;
                // On success the listener always gets a record, the empty new one when no date
                // matched; on failure it gets null.
                listener.onComplete(result, result ? record : null, error);
            }
        }, new TypeToken<List<CheckInRecords>>() {}.getType()));
    }

    public static void getAttendanceReportTeacher(int userID, final OnCompleteListProcessListener<CourseAttendanceReportTeacher> listener) {
        // Only reshapes the single-model listener into the list listener; result, model and error
        // pass through unchanged.
        getAttendanceReportTeacher(userID, onMain(new OnCompleteListener<List<CourseAttendanceReportTeacher>>() {
            @Override
            public void onComplete(boolean result, List<CourseAttendanceReportTeacher> model, Exception error) {
                listener.onComplete(result, model, error);
            }
        }, new TypeToken<List<CourseAttendanceReportTeacher>>() {}.getType()));
    }

    public interface Callback<T> {
        void onSuccess(T body);
        /**
         * Failures carry an HTTP status code and message text rather than an exception.
         */
        void onFailure(int httpStatusCode, String errMsg);
    }

    public interface CompletionCallback {
        void onSuccess();
        void onFailure();
    }

    public interface UpdateCallback {
        void onUpdate();
    }

    public interface GetJsonCallback {
        /**
         * What onSuccess receives depends on the wrapper: Data for most getters, the whole reply
         * for getAttendanceSetting and replyCallback, a bare array for the REST routes, or null
         * from validatePassword.
         */
        void onSuccess(JsonElement result);
        void onFailure(Exception e);
    }

    public interface GetUserInfoCallback extends CompletionCallback {
        void onUserInfo();
    }
}
