/*
 * Looks up text in the "validator-core-text" bundle for English, loading it on first use; a
 * missing key or bundle comes back wrapped in exclamation marks, so "title" gives "!title!".
 */
package net.belvelor.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Text {

    private static boolean ATTEMPTED = false;

    private static final String BUNDLE_NAME = "validator-core-text";
    private static final String DEFAULT_LANG = "en";

    private static ResourceBundle RESOURCE_BUNDLE = null;

    public static String get(final String key) {
        // After one failed load, ATTEMPTED stops further load attempts, and the recursive call in
        // the catch returns the marked key.
        if (ATTEMPTED && RESOURCE_BUNDLE == null) {
            return '!' + key + '!';
        }

        if (RESOURCE_BUNDLE == null) {
            try {
                Locale locale = new Locale(DEFAULT_LANG);
                RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
            } catch (MissingResourceException e) {
                ATTEMPTED = true;
                return get(key);
            }
        }

        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
