/*
 * Stand-in for mazz i18nlog's Msg: a message looked up by key in the resource bundle
 * (base name set with setBundleBaseNameDefault) and formatted with MessageFormat.
 * A key missing from the bundle shows as the key itself.
 */
package mazz.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Msg {
    private static String bundleBaseNameDefault = "messages";

    private final String text;

    private Msg(String text) {
        this.text = text;
    }

    public static void setBundleBaseNameDefault(String baseName) {
        bundleBaseNameDefault = baseName;
    }

    public static Msg createMsg(String key, Object... params) {
        return createMsg(Locale.getDefault(), key, params);
    }

    public static Msg createMsg(Locale locale, String key, Object... params) {
        String pattern = key;
        try {
            pattern = ResourceBundle.getBundle(bundleBaseNameDefault, locale).getString(key);
        } catch (MissingResourceException e) {
            // a key missing from the bundle shows as the key
        }
        try {
            return new Msg(new MessageFormat(pattern, locale).format(params == null ? new Object[0] : params));
        } catch (IllegalArgumentException e) {
            return new Msg(pattern);
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
