package ma.wanam.salat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import ma.wanam.salat.receiver.ClearNotificationReceiver;
import ma.wanam.salat.receiver.ClickNotificationReceiver;
import ma.wanam.salat.service.StartNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTest {
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // As on a device, the three raw sounds can be played.
        for (int id : new int[] {R.raw.adhan_casa, R.raw.fajr, R.raw.beep}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://ma.wanam.salat/" + id),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainApplication.preferences.edit().putString("locationName", "Casablanca").commit();
    }

    private StartNotificationService start(Intent intent) {
        StartNotificationService service = Robolectric.buildService(StartNotificationService.class, intent)
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }

    private ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The local date and time of the alarm, as "yyyy-MM-dd HH:mm". */
    private String alarmTime() {
        return String.format("%tF %<tR", alarm().getTriggerAtMs());
    }

    /** A local date with a stored time of Casablanca on that date. */
    private String stored(int daysAhead, int index) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        return String.format("%tF ", day) + storedTimes("Casablanca", daysAhead)[index];
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** Posts the notification of prayer index and returns the res id of the sound playing, or 0. */
    private int notifyPrayer(int index) {
        players.clear();
        start(new Intent(app, StartNotificationService.class).putExtra("timeIndex", index).putExtra("actualTime", 1L));
        return players.size() == 1 && players.get(0).getState() == State.STARTED ? players.get(0).getSourceResId() : 0;
    }

    /** Scheduling: a plain start sets an alarm clock at the next prayer that restarts the service. */
    @Test
    public void plainStartSchedulesNextPrayer() {
        setClock(0, 10, 0);
        StartNotificationService service = start(new Intent(app, StartNotificationService.class));
        assertEquals(stored(0, 2), alarmTime());
        ScheduledAlarm alarm = alarm();
        assertEquals(alarm.getTriggerAtMs(), alarm.getAlarmClockInfo().getTriggerTime());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(StartNotificationService.class.getName(), restart.getComponent().getClassName());
        assertEquals(2, restart.getIntExtra("timeIndex", -1));
        assertEquals(alarm.getTriggerAtMs(), restart.getLongExtra("actualTime", 0));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("ma.wanam.UPDATE_TIME_TABLE", sent.get(sent.size() - 1).getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Notifying: the alarm's restart posts the prayer's notification and plays the athan. */
    @Test
    public void alarmPostsNotificationAndPlaysAthan() throws Exception {
        setClock(0, 10, 0);
        start(new Intent(app, StartNotificationService.class));
        ScheduledAlarm alarm = alarm();
        alarm.operation.send();
        runServices();
        Notification n = notifications().get(0);
        assertEquals("notify_salat", n.getChannelId());
        assertEquals(alarm.getTriggerAtMs(), n.when);
        assertEquals(app.getString(R.string.allahu_akbar) + ": " + app.getString(R.string.time_for) + " "
                + app.getString(R.string.s_dhuhr), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ClickNotificationReceiver.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(ClearNotificationReceiver.class.getName(),
                shadowOf(n.deleteIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(R.raw.adhan_casa, players.get(0).getSourceResId());
        assertEquals(State.STARTED, players.get(0).getState());
    }

    /** Which sound plays: fajr's own, the beep, only the chosen athans, none when the ringer is off. */
    @Test
    public void soundFollowsPrayerAndSettings() {
        assertEquals(R.raw.fajr, notifyPrayer(0));
        MainApplication.preferences.edit().putString("selected_sound", "1").commit();
        assertEquals(R.raw.beep, notifyPrayer(0));
        MainApplication.preferences.edit().putString("selected_sound", "0")
                .putStringSet("selected_athans", new HashSet<>(Arrays.asList("3"))).commit();
        assertEquals(R.raw.adhan_casa, notifyPrayer(3));
        assertEquals(0, notifyPrayer(4));
        assertEquals(1, notifications().size());
        // An athan that can't be played still leaves its notification.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://ma.wanam.salat/"
                + R.raw.adhan_casa), new IOException());
        assertEquals(0, notifyPrayer(3));
        assertEquals(1, notifications().size());
        // From Android O the channel gives the default sound, not the notification's defaults.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI,
                manager().getNotificationChannel("notify_salat").getSound());
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(0, notifyPrayer(3));
        assertEquals(1, notifications().size());
    }

    /** Nothing is posted for sunrise, nor for any prayer when "no notification" is chosen. */
    @Test
    public void nothingPostedForSunriseOrNoNotification() {
        assertEquals(0, notifyPrayer(1));
        assertTrue(notifications().isEmpty());
        MainApplication.preferences.edit().putString("selected_sound", "2").commit();
        assertEquals(0, notifyPrayer(2));
        assertTrue(notifications().isEmpty());
    }

    /** Past isha the alarm is tomorrow's fajr. */
    @Test
    public void pastIshaAlarmIsTomorrowsFajr() {
        setClock(0, 23, 30);
        start(new Intent(app, StartNotificationService.class));
        assertEquals(stored(1, 0), alarmTime());
        assertEquals(0, shadowOf(alarm().operation).getSavedIntent().getIntExtra("timeIndex", -1));
    }

    /** Clicking the notification stops the athan, clears the notifications and opens SalatTimes. */
    @Test
    public void clickStopsAthanAndOpensTimetable() throws Exception {
        notifyPrayer(2);
        notifications().get(0).contentIntent.send();
        idle();
        assertEquals(State.STOPPED, players.get(0).getState());
        assertTrue(notifications().isEmpty());
        assertEquals(SalatTimes.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Swiping the notification away stops the athan and clears the notifications. */
    @Test
    public void swipeStopsAthan() throws Exception {
        notifyPrayer(2);
        notifications().get(0).deleteIntent.send();
        idle();
        assertEquals(State.STOPPED, players.get(0).getState());
        assertTrue(notifications().isEmpty());
    }

    /** After boot the service is started under a partial wake lock, released at once. */
    @Test
    public void bootStartsServiceUnderWakeLock() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
        assertEquals(StartNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
