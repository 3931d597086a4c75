/*
 * Keeps process-wide state in static fields: shared preferences named after the package, the
 * application context, a screen-size point, a prayer-times object and a six-slot Calendar array.
 * onCreate fills the preferences and the context first, then applies the language through
 * LocaleHelper with that context. getLocale hands back the locale set through setLocale, or an
 * Arabic (Morocco) locale when none is set.
 */
package ma.wanam.salat;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import java.util.Calendar;
import java.util.Locale;

import org.joda.PrayerTimes;
import org.joda.LocaleHelper;

public class MainApplication extends Application {
    public static SharedPreferences preferences;
    private static Locale locale;

    private static Context appContext;
    public static Point screenSize;

    public static PrayerTimes prayerTimes;
    /**
     * The six slots start as null.
     */
    public static Calendar[] calendars = new Calendar[6];

    public static Context getAppContext() {
        return appContext;
    }
    public static Point getScreenSize() { return screenSize; }

    public static Locale getLocale() {
        // Until setLocale stores a non-null value, each call builds a new Arabic (Morocco) locale.
        if (locale == null) {
            try {
                return new Locale("ar", "MA");
            } catch (Throwable e) {
                return Locale.FRENCH;
            }
        } else {
            return locale;
        }
    }
    public static void setLocale(Locale locale) {
        MainApplication.locale = locale;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        appContext = getApplicationContext();

        // Starts at 0,0, and onCreate does not measure the display.
        screenSize = new Point();

        // Keep this after appContext is assigned, otherwise LocaleHelper.applyLanguage receives null.
        LocaleHelper.applyLanguage(appContext);
    }
}
