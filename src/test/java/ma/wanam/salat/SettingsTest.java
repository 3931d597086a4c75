/*
 * Drives the settings paths end to end through Robolectric: choosing a city on the preferences
 * screen, switching language, naming the city from a location fix, the about dialog and a refused
 * location permission. Each test works through the real activities and reads the results back from
 * the shared preferences, the shown rows and the shadowed app. setClock, runServices, rows,
 * storedTimes, launchMain, text and idle come from AppTest. The geocoder shadow's static fields
 * are the only state kept between the test and the app's lookups.
 */
package ma.wanam.salat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /** Answers every reverse geocoding with the address set here (ShadowGeocoder's is per instance). */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static so that the value the test sets reaches whichever Geocoder instance the app
         * creates; if the test never sets it, every lookup gets null.
         */
        static List<Address> addresses;
        /**
         * Written on each lookup, so after a fix it tells whether the geocoding ran off the main
         * thread; the test requires false.
         */
        static boolean onMainThread;

        /**
         * Replaces Geocoder.getFromLocation and ignores its arguments, so any fix yields the same
         * address list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // A thread without a looper gets null from myLooper, which differs from the main
            // looper, so it counts as off the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            return addresses;
        }
    }

    /** Shows the dialog, checks a button's label, presses it and returns what it started. */
    private Intent press(AlertDialog dialog, int which, String label) {
        // The dialog's buttons exist only once it has been created, which show does; it is shown
        // again on each call because a pressed AlertDialog button dismisses it.
        dialog.show();
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // Runs the work the click posted before the started activity is read.
        idle();
        // Takes the next started intent off the queue, or null when the button started nothing,
        // which the "no thanks" check relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The settings item opens the preferences; a city chosen there is the one shown on return. */
    @Test
    public void settingsChooseTheCity() throws Exception {
        // The clock is pinned so that the times shown can be compared with the stored times for
        // day 0.
        setClock(0, 10, 0);
        ActivityController<SalatTimes> main = Robolectric.buildActivity(SalatTimes.class).setup();
        runServices();
        // Before any choice the screen shows the times stored for "Rabat et Sale".
        assertArrayEquals(storedTimes("Rabat et Sale", 0), rows(main.get(), "time"));

        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.menu_settings));
        // Pausing the main screen, as happens when the settings cover it, makes the later resume
        // the moment it must pick up the new city.
        main.pause();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SalatPrefs.class.getName(), next.getComponent().getClassName());
        // The preferences screen is built from the intent the main screen started, so any extras
        // it carries are kept.
        ActivityController<SalatPrefs> prefs = Robolectric.buildActivity(SalatPrefs.class, next).setup();
        PreferenceFragment screen = (PreferenceFragment) prefs.get().getFragmentManager()
                .findFragmentById(R.id.prefs);
        // Each key is also the assertion message, so a missing preference is named in the failure.
        for (String key : Arrays.asList("use_my_location", "locationName", "selected_language",
                "selected_sound", "selected_athans", "day_light_saving", "adjust_hijri_date")) {
            assertNotNull(key, screen.findPreference(key));
        }
        // Recreated, as after a rotation, the screen holds a settings page of its own.
        prefs.recreate();
        // The fragment is fetched again because recreate swaps the activity; assertNotSame shows
        // the new activity holds a new settings fragment.
        PreferenceFragment recreated = (PreferenceFragment) prefs.get().getFragmentManager()
                .findFragmentById(R.id.prefs);
        assertNotSame(screen, recreated);
        screen = recreated;
        ((ListPreference) screen.findPreference("locationName")).setValue("Casablanca");

        // The settings screen is fully torn down before the main screen resumes, in the order a
        // back press gives.
        prefs.pause().stop().destroy();
        main.resume();
        runServices();
        // After the resume and the service run, the rows show Casablanca's stored times.
        assertArrayEquals(storedTimes("Casablanca", 0), rows(main.get(), "time"));
    }

    /** Each language setting names the prayers, the tab, the countdown and the month in it. */
    @Test
    public void languageSetting() throws Exception {
        setClock(0, 10, 0);
        // Each row holds the stored language value, the first prayer's name, the first tab's
        // title, the end of the countdown, and the language code used to build the expected month
        // name.
        String[][] expected = {{"1", "Sobh", "Aujourd'hui", "min avant Dohr", "fr"},
                {"0", "الصبح", "اليوم", " د على الظهر", "ar"}, {"2", "Fajr", "Today", "min to Dhuhr", "en"}};
        for (String[] e : expected) {
            MainApplication.preferences.edit().putString("selected_language", e[0]).commit();
            // A fresh main screen is launched for each language, so it reads the setting just
            // committed.
            SalatTimes main = launchMain();
            assertEquals(e[1], rows(main, "time_name")[0]);
            TabHost tabs = (TabHost) main.findViewById(R.id.tabs);
            assertEquals(e[2], ((TextView) shadowOf(shadowOf(tabs).getSpecByTag("one")).getIndicatorAsView()
                    .findViewById(R.id.title_indicator)).getText().toString());
            assertTrue(text(main, R.id.dateToAthan).endsWith(e[3]));
            // The month is formatted in the same locale, language plus Morocco, so its spelling
            // matches what the date line shows.
            String month = new SimpleDateFormat("MMMM", new Locale(e[4], "MA")).format(new Date());
            assertTrue(text(main, R.id.date).contains(month));
            // Arabic alone turns the window to right-to-left.
            assertEquals(e[4].equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR,
                    main.getWindow().getDecorView().getLayoutDirection());
        }
    }

    /** With "use my location", a fix names the city and shows the nearest city's times. */
    @Test
    @Config(shadows = FixedGeocoder.class)
    public void locationNamesTheCity() throws Exception {
        setClock(0, 10, 0);
        MainApplication.preferences.edit().putBoolean("use_my_location", true).commit();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address address = new Address(Locale.ENGLISH);
        address.setLocality("Marrakesh");
        FixedGeocoder.addresses = Arrays.asList(address);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advancing the main looper by 300 ms runs the splash screen's pending work; after it
        // exactly one location listener is registered and the main screen has been started.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        Intent next = shadowOf(app).getNextStartedActivity();
        SalatTimes main = Robolectric.buildActivity(SalatTimes.class, next).setup().get();
        runServices();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.6);
        fix.setLongitude(-8.0);
        shadowOf(manager).simulateLocation(fix);
        // Every looper is idled, not only the main one, because the fix is geocoded on another
        // thread and its result has to travel back.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        runServices();
        assertFalse(FixedGeocoder.onMainThread);
        // The coordinates are stored as floats, so the comparison is exact against the float
        // literal.
        assertEquals(31.6f, MainApplication.preferences.getFloat("latitude", 0), 0);
        assertEquals(-8.0f, MainApplication.preferences.getFloat("longitude", 0), 0);
        assertEquals("Marrakesh", MainApplication.preferences.getString("locationName", null));
        assertEquals("Marrakesh", text(main, R.id.cityName));
        // The times come from the stored city nearest the fix, spelled "Marrakech", while the
        // geocoded name "Marrakesh" is what is shown and saved.
        assertArrayEquals(storedTimes("Marrakech", 0), rows(main, "time"));
    }

    /** The about box: title and version, linked text, rate, donate and close. */
    @Test
    public void aboutBox() throws Exception {
        SalatTimes main = launchMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_information));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title ends with the version name after a space.
        assertEquals(main.getString(R.string.app_name) + " 1.0", shadowOf(dialog).getTitle().toString());
        TextView text = (TextView) shadowOf(dialog).getView();
        assertEquals(main.getText(R.string.about_info).toString(), text.getText().toString());
        // LinkMovementMethod makes the text's single URLSpan clickable.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);

        Intent rate = press(dialog, AlertDialog.BUTTON_POSITIVE, main.getString(R.string.rate_app));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=ma.wanam.salat", rate.getDataString());
        Intent donate = press(dialog, AlertDialog.BUTTON_NEUTRAL, main.getString(R.string.donate));
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("www.paypal.com", donate.getData().getHost());
        // "No thanks" starts nothing and leaves the dialog closed.
        assertNull(press(dialog, AlertDialog.BUTTON_NEGATIVE, main.getString(R.string.no_thanks)));
        assertFalse(dialog.isShowing());
    }

    /** A refused permission: a toast says so and the main screen closes. */
    @Test
    public void refusedPermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Closed while the request is still open, the screen goes without a crash.
        Robolectric.buildActivity(SalatTimes.class).setup().destroy();
        SalatTimes main = Robolectric.buildActivity(SalatTimes.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        // The permission result is delivered by hand with a denial, as the user's refusal would
        // be.
        main.onRequestPermissionsResult(1982, asked, new int[] {PackageManager.PERMISSION_DENIED});
        // Idling lets the toast and the finish run before they are checked.
        idle();
        assertEquals(main.getString(R.string.sorry_required_permissions_are_not_granted_),
                ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
