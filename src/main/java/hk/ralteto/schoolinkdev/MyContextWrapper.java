package hk.ralteto.schoolinkdev;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.models.CustomerInfo;

import java.util.Locale;

/**
 * Gives a context the app's language: the customer's default language when it has one, else the
 * one chosen in the settings ("language", default "en"; values en, zh-TW, zh-CN).
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base) {
        CustomerInfo customer = CustomerInfo.getDefaultCustomer(base);
        // The customer's language wins over the user's setting; an empty one counts as none.
        String language = customer != null && customer.appDefaultLanguage != null && !customer.appDefaultLanguage.isEmpty()
                ? customer.appDefaultLanguage
                : PreferenceHelper.getSharedPreferences(base).getString("language", "en");
        Locale locale = Locale.forLanguageTag(language);
        // Changes the process-wide default, so locale-dependent formatting elsewhere follows the
        // app language too.
        Locale.setDefault(locale);
        // Works on a copy, so the base context's configuration is left unchanged.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new MyContextWrapper(base.createConfigurationContext(configuration));
    }
}
