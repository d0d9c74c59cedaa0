/*
 * Tells whether the default locale's language is Chinese ("zh").
 */
package hk.ralteto.schoolinkdev.helpers;

import java.util.Locale;

public class LanguageHelper {

    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().equals("zh");
    }
}
