/*
 * Builds the settings screen from the settings XML resource, then removes or wires its entries
 * based on the current customer and logged-in user. onCreatePreferences inflates the hierarchy.
 * onCreate then looks each entry up by key, removes whole categories or single entries that do not
 * apply, and loads the remaining controls from shared preferences. It also attaches listeners that
 * write changes back or hand them to the hosting activity. Language changes go to the activity,
 * notification toggles also reset the application's notification channel setup, and password
 * entries push new fragments. onViewCreated pads the list, and onCreate and onResume set the
 * action bar title.
 */
package hk.ralteto.schoolinkdev.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.SystemHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Root of the inflated hierarchy; categories that do not apply are removed from it in
     * onCreate.
     */
    public PreferenceScreen preferenceScreen;
    //region "App Settings"
    //"General Settings"
    public PreferenceCategory languageCategory;
    public ListPreference languagePreference;

    //"Notification Settings"
    public PreferenceCategory notificationCategory;
    public CheckBoxPreference notificationSoundPreference;
    public CheckBoxPreference notificationVibrationPreference;
    public CheckBoxPreference notificationPopupPreference;

    //"Change Password"
    public PreferenceCategory accountCategory;
    public Preference changePasswordPreference;
    public Preference resetPasswordPreference;
    //endregion

    public Preference aboutPreference;

    //references
    public SharedPreferences sharedPreferences;
    /**
     * Application object taken from the hosting activity; its getCustomer() result decides which
     * categories stay, and a null customer removes the language, notification and account
     * categories.
     */
    public SelnoNorApplication selnonorApplication;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates R.xml.settings; every key looked up in onCreate must exist in that resource, or
        // findPreference returns null.
        setPreferencesFromResource(R.xml.settings, rootKey);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //make left and right padding
        RecyclerView rv = getListView();
        // Converts 15 dp to pixels through UIHelpers.dpToPixels so the side padding scales with
        // screen density; top and bottom stay 0.
        int padding = UIHelpers.dpToPixels(requireContext(), 15);
        rv.setPadding(padding, 0, padding, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because PreferenceFragmentCompat calls
        // onCreatePreferences from it; before that, every findPreference call below would find
        // nothing.
        super.onCreate(savedInstanceState);
        // The hosting activity is cast to BaseActionBarActivity, and the title is set only when
        // that activity has an action bar.
        if (((BaseActionBarActivity)getActivity()).getSupportActionBar() != null) {
            ((BaseActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.setting_fragment_title);
        }
        selnonorApplication = ((SelnoNorApplication) getActivity().getApplication());
        sharedPreferences = PreferenceHelper.getSharedPreferences(getActivity());

        //single UI separated by categories
        preferenceScreen = findPreference("preferenceContainer");

        //General Category
        languageCategory = findPreference("categoryLanguage");
        languagePreference = findPreference("languagePreference");
        // The language choice is offered only when a customer exists and its appDefaultLanguage is
        // null or empty; a non-empty default removes the whole category.
        if (selnonorApplication.getCustomer() == null ||
                (selnonorApplication.getCustomer().appDefaultLanguage != null && !selnonorApplication.getCustomer().appDefaultLanguage.isEmpty())) {
            preferenceScreen.removePreference(languageCategory);
        } else {
            // Shows the stored "language" value, falling back to "en" when none has been saved.
            languagePreference.setValue(sharedPreferences.getString("language", "en"));
            languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener does not save "language" itself; it passes the new code to the
                    // activity's setNewLocale, and returning true lets the ListPreference keep the
                    // new value.
                    String newLanguage = (String) newValue;
                    ((BaseActionBarActivity) getActivity()).setNewLocale(newLanguage);
                    return true;
                }
            });
        }

        //Notification
        notificationCategory = findPreference("categoryNotification");
        // Notification settings are kept only for a customer with the send-message module; a
        // missing customer also removes the whole category.
        if (selnonorApplication.getCustomer() == null || !selnonorApplication.getCustomer().hasSendMessageModule()) {
            preferenceScreen.removePreference(notificationCategory);
        } else {
            notificationSoundPreference = findPreference("notificationSoundPreference");
            // Each toggle shows as on when its key has never been saved, because the default
            // passed is true.
            notificationSoundPreference.setChecked(sharedPreferences.getBoolean("notificationSound", true));
            notificationSoundPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so code that reads the key later in this same call sees the new
                    // value.
                    sharedPreferences.edit().putBoolean("notificationSound", (Boolean) newValue).apply();
                    ((SelnoNorApplication) getActivity().getApplication()).resetFirebaseNotificationChannelSetup();
                    return true;
                }
            });

            notificationVibrationPreference = findPreference("notificationVibrationPreference");
            notificationVibrationPreference.setChecked(sharedPreferences.getBoolean("notificationVibration", true));
            notificationVibrationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Same steps as the sound toggle: save under "notificationVibration", then
                    // reset the application's channel setup.
                    sharedPreferences.edit().putBoolean("notificationVibration", (Boolean) newValue).apply();
                    ((SelnoNorApplication) getActivity().getApplication()).resetFirebaseNotificationChannelSetup();
                    return true;
                }
            });

            notificationPopupPreference = findPreference("notificationPopupPreference");
            // Without androidPopupFeature, only the popup entry is removed from its category; the
            // sound and vibration toggles stay.
            if (!selnonorApplication.getCustomer().androidPopupFeature) {
                notificationCategory.removePreference(notificationPopupPreference);
            } else {
                notificationPopupPreference.setChecked(sharedPreferences.getBoolean("notificationPopup", true));
                notificationPopupPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object obj) {
                        // Returning false rejects the change, so the checkbox keeps its old state
                        // and nothing is saved, unless a non-guest user is logged in.
                        if (selnonorApplication != null && selnonorApplication.isLogin() && !selnonorApplication.isGuestLogin()) {
                            sharedPreferences.edit().putBoolean("notificationPopup", (Boolean) obj).apply();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }

        //Account Settings
        accountCategory = findPreference("categoryAccount");
        // The default user may be null; in that case the title is unchanged and both permission
        // flags stay false.
        AppUser currentUser = AppUser.getDefaultUser();
        boolean userAllowChangePassword = false;
        boolean userAllowResetPassword = false;
        if (currentUser != null) {
            // Appends the login text and username in brackets to the category's existing title.
            accountCategory.setTitle(accountCategory.getTitle() + " (" + getString(R.string.setting_login_as) + " " + currentUser.username + ")");
            userAllowChangePassword = currentUser.getUserType().canChangePassword;
            userAllowResetPassword = currentUser.getUserType().canResetPassword;
        }
        // With no customer, no user or a guest user, the account section is removed entirely.
        if (selnonorApplication.getCustomer() == null || currentUser == null || currentUser.isGuest) {
            preferenceScreen.removePreference(accountCategory);
        } else {
            changePasswordPreference = findPreference("changePasswordPreference");
            changePasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((BaseActionBarActivity) getActivity()).pushFragment(new ChangePasswordFragment());
                    return true;
                }
            });
            // Change password needs both the customer's allowChangePassword and the user type's
            // canChangePassword; if either is false, the entry is removed.
            if (!(selnonorApplication.getCustomer().allowChangePassword && userAllowChangePassword)) {
                accountCategory.removePreference(changePasswordPreference);
            }
            resetPasswordPreference = findPreference("resetPasswordPreference");
            resetPasswordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((BaseActionBarActivity) getActivity()).pushFragment(new ResetPasswordFragment());
                    return true;
                }
            });
            // Reset password follows the same rule, using allowResetPassword and canResetPassword.
            if (!(selnonorApplication.getCustomer().allowResetPassword && userAllowResetPassword)) {
                accountCategory.removePreference(resetPasswordPreference);
            }
            // When both entries were removed, the category would be empty, so it is removed from
            // the screen too. For example, the customer disallows change and the user type forbids
            // reset.
            if (!(selnonorApplication.getCustomer().allowChangePassword && userAllowChangePassword) &&
                    !(selnonorApplication.getCustomer().allowResetPassword && userAllowResetPassword)) {
                preferenceScreen.removePreference(accountCategory);
            }
        }

        //About
        aboutPreference = findPreference("aboutPreference");
        // The same about text is used as this summary and again, with web links, in the dialog
        // below.
        aboutPreference.setSummary(SystemHelper.getAboutSummary(getActivity()));
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final TextView message = new TextView(getActivity());
                final SpannableString s = new SpannableString(SystemHelper.getAboutSummary(getActivity()));
                // Linkify marks web addresses as link spans, and LinkMovementMethod makes those
                // spans respond to taps.
                Linkify.addLinks(s, Linkify.WEB_URLS);
                message.setText(s);
                message.setMovementMethod(LinkMovementMethod.getInstance());
                // The TextView is passed as the dialog's custom view, not as a plain message, so
                // its spans and movement method apply.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.alert)
                        .setView(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                //to make links clickable
                ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                return true;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Setting the title again on resume restores it when this fragment comes back into view,
        // for example after a pushed password screen is popped.
        if (((BaseActionBarActivity)getActivity()).getSupportActionBar() != null) {
            ((BaseActionBarActivity)getActivity()).getSupportActionBar().setTitle(R.string.setting_fragment_title);
        }
    }
}
