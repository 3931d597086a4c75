package ma.wanam.salat.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.SimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import ma.wanam.salat.LocationHelper;
import ma.wanam.salat.MainApplication;
import ma.wanam.salat.R;

import org.joda.PrayerTimes;

/**
 * Fills the daily timetable shown by an activity. launch stores the activity, row list and adapter
 * in static fields, sets MainApplication.prayerTimes and starts this service. onStart formats the
 * first six prayer times as HH:mm into each row's "time" key and relabels row 2 on Fridays. It
 * then refreshes the adapter and always stops itself, so launch must run before each start.
 */
public class FillDailyTimetableService extends Service {

	/**
	 * Static references shared between launch and onStart; they stay set after the service stops.
	 */
	private static Activity activity;
	private static ArrayList<HashMap<String, String>> timetableRows;
	private static SimpleAdapter adapter;

	public static void launch(Activity activity, PrayerTimes prayerTimes,
			ArrayList<HashMap<String, String>> timetableRows, SimpleAdapter adapter) {
		FillDailyTimetableService.activity = activity;
		MainApplication.prayerTimes = prayerTimes;
		FillDailyTimetableService.timetableRows = timetableRows;
		FillDailyTimetableService.adapter = adapter;
		activity.startService(new Intent(activity, FillDailyTimetableService.class));
	}

	/**
	 * Used by StartNotificationService, with the context that LocationHelper holds.
	 */
	public static void requestLocation(boolean useAutoLocation) {
		LocationHelper.requestLocation(LocationHelper.getContext(), useAutoLocation);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			Calendar[] calendars = PrayerTimes.getInstance(activity).getTimes();
			// Locale.ENGLISH with HH:mm gives 24-hour Western digits, for example 13:05, whatever
			// the user's locale.
			SimpleDateFormat internalFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
			// Nothing is written unless location is active and launch has supplied rows and an
			// adapter.
			if (LocationHelper.active && calendars != null && timetableRows != null && adapter != null) {
				// Rows 0 to 5 are read, so both the times array and timetableRows need at least
				// six entries.
				for (int i = 0; i <= 5; i++) {
					String time = internalFormat.format(calendars[i].getTime());
					timetableRows.get(i).put("time", time);
				}

				// On a Friday row 2 gets the s_jomoaa label. The day is
				// read from MainApplication.calendars, not the local array.
				if (MainApplication.calendars != null && MainApplication.calendars[0].get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
					timetableRows.get(2).put("time_name", activity.getResources().getString(R.string.s_jomoaa));
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				// stopSelf in finally ends the service even when filling the rows fails.
				this.stopSelf();
			} catch (Throwable tt) {
				tt.printStackTrace();
			}
		}
	}
}
