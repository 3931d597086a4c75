/*
 * Applies the language chosen in preferences to the resources of the given context and records the
 * chosen locale in MainApplication.
 */
package org.joda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

import ma.wanam.salat.MainApplication;

public class LocaleHelper {
    @SuppressLint("NewApi")
    public static void applyLanguage(Context mContext) {
        Locale locale;
        try {
            //Value of selected language.
            int selectedLanguageInt = Integer.parseInt(MainApplication.preferences.getString("selected_language", "0"));

            // -1 leaves the configuration unchanged.
            if (selectedLanguageInt != -1) {
                // 0 gives Arabic (Morocco), 1 gives France, and any other value except −1 gives
                // English. A non-numeric preference throws, is caught and logged, and nothing
                // changes.
                switch (selectedLanguageInt) {
                    case 0: // arabic
                        locale = SalatConstants.arabicLocale;
                        break;
                    case 1: // french
                        locale = Locale.FRANCE;

                        break;
                    default: // english
                        locale = Locale.ENGLISH;
                        break;
                }

                // A fresh Configuration carries only the locale, so its other fields keep their
                // defaults when passed to updateConfiguration.
                Configuration configuration = new Configuration();
                configuration.locale = locale;

                // setLayoutDirection runs only above API 16, so only there does Arabic switch the
                // layout to right-to-left.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    configuration.setLayoutDirection(locale);
                }

                mContext.getResources().updateConfiguration(configuration, mContext.getResources().getDisplayMetrics());

                MainApplication.setLocale(locale);
            }

        } catch (Throwable th) {
            Log.e(MainApplication.getAppContext()
                    .getPackageName(), th.toString());
        }
    }
}
