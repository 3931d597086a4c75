/*
 * Keeps a chain of alarms, one per prayer. On each start, an intent carrying "timeIndex" posts
 * that prayer's notification. AlarmTask then finds the current prayer index and schedules an exact
 * wakeup alarm that restarts this service with that index and time. It then resets PrayerTimes,
 * broadcasts "ma.wanam.UPDATE_TIME_TABLE" and stops the service. Each alarm firing therefore
 * schedules the next one.
 */
package ma.wanam.salat.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

import ma.wanam.salat.MainApplication;
import ma.wanam.salat.SalatNotifier;

import org.joda.PrayerTimes;

public class StartNotificationService extends Service {

	@SuppressLint("NewApi")
	public static void scheduleAlarm(AlarmManager am, int type, long at,
			PendingIntent pi) {
		// Above API 22 setAlarmClock is used, and it ignores type; API 19 to 22 use setExact, and
		// older versions use set, which may be delayed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			am.setAlarmClock(new AlarmManager.AlarmClockInfo(at, pi), pi);
		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				am.setExact(type, at, pi);
			} else {
				am.set(type, at, pi);
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			// -1 means the start carried no prayer, as from StartNotificationReceiver; only
			// rescheduling then happens.
			int index = intent.getIntExtra("timeIndex", -1);
			long time = intent.getLongExtra("actualTime", 0);
			if (index != -1) {
				SalatNotifier.notifyPrayer(this, index, time);
			}
		}
		// run is called directly, so it runs on the service's main thread and not on a separate
		// thread.
		new AlarmTask(this, intent).run();
	}

	final class AlarmTask implements Runnable {
		private Context context;

		public AlarmTask(Context context, Intent intent) {
			this.context = context;
			// Loads preferences when the process started without them, since run reads them at
			// once.
			if (MainApplication.preferences == null)
				MainApplication.preferences = context.getSharedPreferences(MainApplication.getAppContext().getPackageName(),
						Context.MODE_PRIVATE);
		}

		@Override
		public void run() {
			try {
				if (MainApplication.preferences.getBoolean("use_my_location", false)) {
					FillDailyTimetableService.requestLocation(true);
				}
				PrayerTimes prayerTimes = PrayerTimes.getInstance(context);
				int index = prayerTimes.getCurrentSalatIndex();
				// -1 schedules nothing, but the reset and broadcast still happen.
				if (index != -1) {
					Calendar calendar = prayerTimes.getTimes()[index];
					Calendar now = Calendar.getInstance();
					// The next time has already passed today: shift all times to the next day
					if (now.after(calendar)) {
						for (int i = 0; i <= 5; i++) {
							MainApplication.calendars[i].add(Calendar.HOUR_OF_DAY, 24);
						}
					}
					Intent intent = new Intent(context, StartNotificationService.class);
					intent.putExtra("timeIndex", index);
					intent.putExtra("actualTime", calendar.getTimeInMillis());
					AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// A fixed request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent, so
					// each scheduling replaces the earlier alarm and updates its extras.
					PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					scheduleAlarm(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				}
				PrayerTimes.reset();
				sendBroadcast(new Intent("ma.wanam.UPDATE_TIME_TABLE"));
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				// stopSelf in finally ends the service even when scheduling throws.
				StartNotificationService.this.stopSelf();
			}
		}

	}

}
