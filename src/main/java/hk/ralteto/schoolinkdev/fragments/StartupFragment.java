/*
 * Decides the first screen at app start. onActivityCreated sends an analytics open event and calls
 * getCustomerInfo. With no stored customer, it waits for the network fetch, offers a retry on
 * failure and continues through afterGetCustomer on success. With a stored customer, it refreshes
 * in the background and goes on at once. checkLoggedIn then routes to login, the main landing
 * screen or the school's about page, and it reads application.customer, which both paths set
 * first.
 */
package hk.ralteto.schoolinkdev.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.fragments.login.InformationFragment;
import hk.ralteto.schoolinkdev.fragments.login.LoginFragment;
import hk.ralteto.schoolinkdev.fragments.login.PasswordAccessFragment;
import hk.ralteto.schoolinkdev.fragments.login.SelectCustomerFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;

public class StartupFragment extends BaseFragment {

    public static final String EXTRA_MESSAGE = "message";

    public void getCustomerInfo()
    {
        CustomerInfo customer = CustomerInfo.getDefaultCustomer(this.application);

        if (customer == null) {
            // First run: the app cannot go on until customer info arrives.
            AppManager.getCustomerInfo(this.application, new AppManager.CompletionCallback() {
                @Override
                public void onFailure() {

                    // Shows the network error dialog; pressing its button calls getCustomerInfo
                    // again.
                    UIHelpers.showMessageDialog(StartupFragment.this.getActivity(),
                            R.string.network_error_title,
                            R.string.network_error_message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getCustomerInfo();
                                }
                            });
                }

                @Override
                public void onSuccess() {
                    StartupFragment.this.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    afterGetCustomer();
                                }
                            });
                }
            });
        } else {
            // The fetch runs, but its result is not waited for; the routing below uses the stored
            // customer.
            AppManager.getCustomerInfo(this.application, new AppManager.CompletionCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    // The stored customer stays in use; the direct call below has gone on with it.
                }
            });

            this.application.customer = customer;
            checkLoggedIn();
        }
    }

    /**
     * Posts to the UI thread even when it is called from a UI-thread runnable, so the toolbar and
     * fragment work never run on the network thread.
     */
    public void afterGetCustomer() {
        StartupFragment.this.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the default customer now that the fetch has succeeded, so
                        // checkLoggedIn sees it.
                        application.customer = CustomerInfo.getDefaultCustomer(application);
                        ((BaseActionBarActivity)getActivity()).updateToolbarStyle();
                        // The policy display comes before routing, and only on this first-fetch
                        // path.
                        AppManager.showAppPolicies(application, getActivity());
                        checkLoggedIn();
                    }
                });
    }

    public void checkLoggedIn() {
        ((BaseActionBarActivity)this.getActivity()).updateToolbarStyle();

        AppUser appUser = AppUser.getDefaultUser();
        // No signed-in user means the login screen chosen by the customer's loginPageType.
        if (appUser == null) {
            this.startLoginFragment();
        } else if (application.getCustomer().hasSendMessageModule()) {
            // Users whose customer has the send-message module go to the main landing screen;
            // others get the about page.
            this.startMainFragment();
        } else {
            this.startAboutFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // "&ec" and "&ea" are the analytics event category and action parameters.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("&ec", "App");
        eventBuilder.set("&ea", "Open");
        this.tracker.send(eventBuilder.build());

        this.getCustomerInfo();
    }

    public void startAboutFragment() {
        // The sliding menu is enabled before the about page opens, because this path does not go
        // through the landing screen.
        this.enableSlidingMenu();

        this.switchFragment(new AboutSchoolFragment());
    }

    public void startLoginFragment() {
        CustomerInfo customer = this.application.getCustomer();
        // loginPageType 0 to 3 each pick a login screen; any other value switches nothing and
        // leaves the startup screen showing.
        switch (customer.loginPageType) {
            case 0:
                this.switchFragment(new LoginFragment());
                break;
            case 1:
                this.switchFragment(new PasswordAccessFragment());
                break;
            case 2:
                this.switchFragment(new InformationFragment());
                break;
            case 3:
                this.switchFragment(new SelectCustomerFragment());
                break;
        }
    }

    public void startMainFragment() {
        this.goToLanding();
    }
}
