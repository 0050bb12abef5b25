/*
 * Reads the locale override from the default shared preferences into static fields, then applies
 * either that locale or the system's first locale as the JVM default and to the context's resource
 * configuration. applyLocale calls loadLocaleSettings itself, so the fields are refreshed on each
 * call.
 */
package org.pellatix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

abstract class LocaleHelper {

    static Resources resources;
    static Configuration configuration;
    static SharedPreferences preferences;
    static Locale locale;
    static String localeOverride;

    static void loadLocaleSettings(Context context) {
        resources = context.getResources();
        configuration = resources.getConfiguration();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields "system", which applyLocale treats as no override.
        localeOverride = preferences.getString("locale_override", "system");
        locale = new Locale(localeOverride != null ? localeOverride : "system");
    }

    static Context applyLocale(Context context) {
        loadLocaleSettings(context);
        // Fall back to the system locale when no supported override is chosen
        if ("system".equals(localeOverride) ||
            !Arrays.asList(Locale.getAvailableLocales()).contains(locale)) {
            // The first locale of the device's system configuration.
            locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        }
        Locale.setDefault(locale);
        configuration.locale = locale;
        configuration.setLocale(locale);
        // Writes the configuration, changed above, back into the resources; the same context
        // object is then returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
