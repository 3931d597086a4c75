/*
 * Robolectric tests of the main screen and of the classes behind it. Each test sets the clock
 * through AppTest's zone shift, writes preferences, launches the screen and compares what it shows
 * with rows read straight from the app's SQLite database through storedTimes. The tests cover the
 * timetable, the highlight of the next prayer, a recreated screen, daylight saving, Friday, dates
 * and countdown, nearest-city fallback, the first-run dialog, the city lookups and the PrayerTimes
 * cache. PrayerTimes.reset is needed whenever the clock or place changes within one test, as the
 * instance is kept between calls.
 */
package ma.wanam.salat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import java.util.Calendar;

import org.joda.CityDatabase;
import org.joda.LocaleHelper;
import org.joda.PrayerTimes;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /**
     * Turns "HH:mm" into minutes after midnight, e.g. "13:05" gives 785; it expects a two-digit
     * hour.
     */
    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void timetableShowsTheSavedCityForToday() throws Exception {
        // The clock reads 10:00:30, before dhuhr and after sunrise on any date the database holds.
        setClock(0, 10, 0);
        SalatTimes main = launchMain();
        assertEquals(java.util.Arrays.asList(storedTimes("Rabat et Sale", 0)),
                java.util.Arrays.asList(rows(main, "time")));
        String[] names = rows(main, "time_name");
        assertEquals(main.getString(R.string.s_fajr), names[0]);
        assertEquals(main.getString(R.string.s_ishaa), names[5]);

        // At 10:00 the next prayer is dhuhr, the third row.
        ListView list = main.findViewById(R.id.timetable);
        // Only the next prayer's row gets a background; row 3 has none at all.
        int highlight = main.getResources().getColor(R.color.app_bg_start);
        assertEquals(highlight, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        assertNull(list.getChildAt(3).getBackground());
    }

    /** A screen recreated from its saved state, as after a rotation, shows the timetable again. */
    @Test
    public void recreatedScreenShowsTheTimetable() throws Exception {
        setClock(0, 10, 0);
        // recreate passes through the saved instance state, and services are run again afterwards
        // so any started again also run.
        ActivityController<SalatTimes> main = Robolectric.buildActivity(SalatTimes.class).setup();
        runServices();
        main.recreate();
        runServices();
        assertEquals(java.util.Arrays.asList(storedTimes("Rabat et Sale", 0)),
                java.util.Arrays.asList(rows(main.get(), "time")));
    }

    @Test
    public void anotherCityAndDaylightSavingShowTheirTimes() throws Exception {
        setClock(0, 10, 0);
        MainApplication.preferences.edit().putString("locationName", "Casablanca")
                .putBoolean("day_light_saving", true).commit();
        SalatTimes main = launchMain();
        String[] stored = storedTimes("Casablanca", 0);
        // This guards against the default city's times passing by mistake.
        assertNotEquals(stored[0], storedTimes("Rabat et Sale", 0)[0]);
        String[] shown = rows(main, "time");
        for (int i = 0; i < 6; i++) {
            // Daylight saving adds one hour to each stored time: stored 05:10 (310) must show as
            // 06:10 (370).
            assertEquals(minutes(stored[i]) + 60, minutes(shown[i]));
        }
    }

    @Test
    public void fridayDhuhrReadsJumuah() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Days until Friday, 0 when today is Friday: on a Tuesday (3), (6 - 3 + 7) % 7 = 3.
        setClock((Calendar.FRIDAY - today + 7) % 7, 10, 0);
        SalatTimes main = launchMain();
        assertEquals(main.getString(R.string.s_jomoaa), rows(main, "time_name")[2]);
    }

    @Test
    public void datesCountdownAndCityAreShown() throws Exception {
        // With these values the assertions below expect English text and a Hijri date three days
        // ahead.
        MainApplication.preferences.edit().putString("selected_language", "2")
                .putString("adjust_hijri_date", "3").commit();
        setClock(0, 10, 0);
        // Morocco's zone is ahead of UTC: the Hijri date still follows the UTC date.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(1));
        SalatTimes main = launchMain();

        String[] dates = text(main, R.id.date).split("\n");
        Calendar now = Calendar.getInstance();
        assertEquals(String.format(java.util.Locale.ENGLISH, "%td %<tB %<tY", now), dates[0]);
        // The Hijri day is taken from the UTC date plus the three adjustment days, not from the
        // local date.
        LocalDate hijri = new LocalDate(new LocalDate(DateTimeZone.UTC).toDateTimeAtStartOfDay(DateTimeZone.UTC)
                .plusDays(3), IslamicChronology.getInstanceUTC());
        assertEquals(String.format("%02d %s %d", hijri.getDayOfMonth(),
                main.getResources().getStringArray(R.array.months_name)[hijri.getMonthOfYear() - 1],
                hijri.getYear()), dates[1]);

        // From 10:00:30 to dhuhr, in whole minutes.
        int left = minutes(storedTimes("Rabat et Sale", 0)[2]) - 601;
        assertEquals((left / 60 > 0 ? left / 60 + "h " : "") + left % 60 + "min to Dhuhr",
                text(main, R.id.dateToAthan));
        assertEquals("Rabat et Sale", text(main, R.id.cityName));
    }

    @Test
    public void unknownCityOrMyLocationUsesTheNearestCity() throws Exception {
        setClock(0, 10, 0);
        // An unknown name with coordinates near Fes makes the screen fall back to the nearest
        // city.
        MainApplication.preferences.edit().putString("locationName", "Nowhere")
                .putFloat("latitude", 34.1f).putFloat("longitude", -5.1f).commit();
        String shown = rows(launchMain(), "time")[2];
        assertEquals(storedTimes("Fes", 0)[2], shown);

        // The cached instance is dropped so the second launch reads the new preferences.
        PrayerTimes.reset();
        // With use_my_location on, the coordinates near Oujda win over the saved city name.
        MainApplication.preferences.edit().putString("locationName", "Rabat et Sale")
                .putBoolean("use_my_location", true)
                .putFloat("latitude", 34.6f).putFloat("longitude", -2.0f).commit();
        shown = rows(launchMain(), "time")[2];
        assertEquals(storedTimes("Oujda", 0)[2], shown);
    }

    @Test
    public void calibrationAdviceShowsOnTheFirstRunOnly() throws Exception {
        launchMain();
        AlertDialog advice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(advice.isShowing());
        assertTrue(advice.findViewById(R.id.calib_warn) != null);
        advice.dismiss();
        // Clearing the recorded dialogs lets the second launch prove that no dialog is shown.
        ShadowDialog.reset();
        launchMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void nearestCityAndDayLookAhead() throws Exception {
        setClock(0, 10, 0);
        CityDatabase cities = new CityDatabase(app);
        assertEquals(cities.findCityId("tanger"), cities.nearestCityId(35.6, -5.9));
        // findCityId gives -1 for an unknown name.
        assertEquals(-1, cities.findCityId("Nowhere"));

        // Without a row for today, the next day's row is used.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Salat").getPath(), null, 0);
        // Today's row for city 62 is removed, matched on the "dd/MM" day_month key.
        db.delete("salat", "idt_ville = 62 and day_month = ?",
                new String[] {String.format("%td/%<tm", Calendar.getInstance())});
        db.close();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Cursor c = new CityDatabase(app).getDayTimes(62, Calendar.getInstance().getTime());
        assertEquals(String.format("%td/%<tm", tomorrow), c.getString(c.getColumnIndex("day_month")));
        c.close();
    }

    @Test
    public void countdownPastIshaAndCurrentPrayerIndex() throws Exception {
        MainApplication.preferences.edit().putString("selected_language", "2").commit();
        LocaleHelper.applyLanguage(app);
        setClock(0, 23, 30);
        // Past isha the instance holds tomorrow's times, so the next call keeps it.
        PrayerTimes tomorrow = PrayerTimes.getInstance(app);
        assertSame(tomorrow, PrayerTimes.getInstance(app));
        // Tomorrow's fajr plus a full day minus 23:31 (1411): with fajr at 05:00 (300), 300 + 1440
        // - 1411 = 329, so "5h 29min to Fajr".
        int left = minutes(storedTimes("Rabat et Sale", 1)[0]) + 24 * 60 - (23 * 60 + 31);
        assertEquals(left / 60 + "h " + left % 60 + "min to Fajr", PrayerTimes.getRemainingTime(app));
        // After isha the next prayer is fajr, index 0.
        assertEquals(0, PrayerTimes.getInstance(app).getCurrentSalatIndex());

        // Between fajr and sunrise, dhuhr is reported; between dhuhr and asr, asr.
        String[] times = storedTimes("Rabat et Sale", 0);
        // Each probe lies five minutes after fajr and after dhuhr; the reset inside the loop
        // forces the times to be reread for the new clock.
        int[] probes = {minutes(times[0]) + 5, minutes(times[2]) + 5};
        int[] expected = {2, 3};
        for (int i = 0; i < 2; i++) {
            setClock(0, probes[i] / 60, probes[i] % 60);
            PrayerTimes.reset();
            assertEquals(expected[i], PrayerTimes.getInstance(app).getCurrentSalatIndex());
        }
        // The last getInstance call above leaves an instance in place.
        assertFalse(PrayerTimes.isUninitialized());
    }
}
