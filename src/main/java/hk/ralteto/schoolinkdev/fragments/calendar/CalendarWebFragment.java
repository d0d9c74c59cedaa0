/*
 * Shows the customer's calendar HTML in the web view once the activity is created. It first fills
 * in the current user's ID and sets the language path segment to match the device locale, then
 * wraps the content with UIHelpers.getHTML and loads it against the API base URL.
 */
package hk.ralteto.schoolinkdev.fragments.calendar;

import android.os.Bundle;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseWebFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

import java.util.Locale;

public class CalendarWebFragment extends BaseWebFragment {

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.calendar_title);
        AppUser currentUser = AppUser.getDefaultUser();
        String calendarContent = application.getCustomer().calendarContent;
        // replace swaps every occurrence of the userID=0 placeholder, so a user with ID 42 gets
        // userID=42 wherever it appears.
        if (calendarContent.contains("userID=0")) {
            calendarContent = calendarContent.replace(
                    "userID=0", "userID=" + currentUser.userID);
        }

        if (calendarContent.contains("/calendar/view")) {
            // Only the first path segment matching en, zh_tw or zh_cn is swapped for the device
            // language; other Chinese regions get "/", dropping the language segment, and
            // non-Chinese locales get /en/.
            calendarContent = calendarContent.replaceAll("/(en|zh_tw|zh_cn)/",
                    Locale.getDefault().getLanguage().contains("zh") ? Locale.getDefault().getCountry().equals("TW") ? "/zh_tw/" : (Locale.getDefault().getCountry().equals("CN") ? "/zh_cn/":"/"):"/en/");
        }
        // Using the API's absolute root as base URL lets relative links and resources in the
        // content resolve against the API host.
        webView.loadDataWithBaseURL(APIHttpClient.getAbsoluteUrl(""), UIHelpers.getHTML(calendarContent), "text/html", "UTF-8", "");
    }
}
