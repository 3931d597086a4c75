package ma.wanam.salat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.joda.PrayerTimes;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the device does around the app in these tests: grants the permissions, runs the services
 * that the app starts, and sets the clock by moving the time zone.
 */
public abstract class AppTest {
    private static final TimeZone ORIGINAL_ZONE = TimeZone.getDefault();
    private static final DateTimeZone ORIGINAL_JODA_ZONE = DateTimeZone.getDefault();
    protected Application app;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WAKE_LOCK,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, "com.android.alarm.permission.SET_ALARM");
        // The app keeps these statics across activities; each test starts as a new process would.
        LocationHelper.setContext(null);
        PrayerTimes.reset();
        // The splash's background task runs at once, so idling the main looper sees it through.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(ORIGINAL_ZONE);
        DateTimeZone.setDefault(ORIGINAL_JODA_ZONE);
    }

    /** Moves the default zone so that local time is now hour:minute:30, daysAhead days from today. */
    protected static Calendar setClock(int daysAhead, int hour, int minute) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        Calendar wanted = Calendar.getInstance();
        wanted.add(Calendar.DATE, daysAhead);
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, minute);
        wanted.set(Calendar.SECOND, 30);
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now), "test"));
        return Calendar.getInstance();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each service that was started, as the device would, until none is left. */
    @SuppressWarnings("unchecked")
    protected void runServices() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(
                    intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            idle();
        }
    }

    protected SalatTimes launchMain() throws Exception {
        SalatTimes activity = Robolectric.buildActivity(SalatTimes.class).setup()
                .windowFocusChanged(true).get();
        runServices();
        return activity;
    }

    /** One value of each timetable row: "time_name" or "time". */
    protected static String[] rows(SalatTimes main, String key) {
        ListView list = main.findViewById(R.id.timetable);
        String[] values = new String[6];
        for (int i = 0; i < 6; i++) {
            values[i] = ((Map<?, ?>) list.getAdapter().getItem(i)).get(key).toString();
        }
        return values;
    }

    protected static String text(SalatTimes main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The six "HH:mm" times of a city for a local date, read from the app's database. */
    protected String[] storedTimes(String city, int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Salat").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select sobh, shourouk, dohr, asr, maghrib, isha from salat s join ville v"
                + " on s.idt_ville = v.idt_ville where v.ville_name = ? and s.day_month = strftime('%d/%m', ?)",
                new String[] {city, String.format("%tF", day)});
        c.moveToFirst();
        String[] times = new String[6];
        for (int i = 0; i < 6; i++) {
            times[i] = c.getString(i);
        }
        c.close();
        db.close();
        return times;
    }
}
