/*
 * Scans the store page fetched by UpdateManager$1 for the published version. When that version
 * ranks above the installed version name, it shows a confirm dialog whose handler,
 * UpdateManager$4, receives the store URL.
 */
package hk.ralteto.schoolinkdev.managers;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.network.APIHttpClient;

class UpdateManager$2 implements APIHttpClient.FutureCallback {
    public final UpdateManager updateManager;
    public final String googlePlayURL;

    public UpdateManager$2(UpdateManager updateManager, String googlePlayURL) {
        this.updateManager = updateManager;
        this.googlePlayURL = googlePlayURL;
    }

    @Override
    public final void onGetData(int statusCode, Object result) {
        String page = (String) result;
        int start = page.indexOf("itemprop=\"softwareVersion\">");
        // end is searched from start, so it is the first closing div after the marker; the check
        // drops pages that lack the marker or a closing tag after it.
        int end = page.indexOf("</div>", start);
        if (start != -1 && end != -1 && start < end) {
            // skip past the marker text
            start += 27;
            // 27 is the marker's length, so the slice begins right after its closing bracket. For
            // example, a marker followed by " 3.2.1 </div>" gives the trimmed version 3.2.1.
            String storeVersion = page.substring(start, end).trim();
            if (SystemHelper.compareVersions(storeVersion, SystemHelper.getVersionName(updateManager.activity)).intValue() > 0) {
                UIHelpers.showConfirmDialog(updateManager.activity, R.string.update_title, R.string.update_message_google,
                        new UpdateManager$4(updateManager, googlePlayURL));
            }
        }
    }

    @Override
    public final void onException(int statusCode, Exception exception) {
    }
}
