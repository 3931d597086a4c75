package org.joda;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ma.wanam.salat.LocationHelper;
import ma.wanam.salat.MainApplication;
import ma.wanam.salat.R;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.chrono.IslamicChronology;

/**
 * @description: get Prayer time.
 *
 */
public class PrayerTimes {
	/**
	 * Static, so each constructor replaces the helper used by the previous one; it is closed again
	 * at the end of the constructor.
	 */
	private static CityDatabase cityDatabase;
	private static PrayerTimes instance;

	/**
	 * Constructor
	 * 
	 * @param calendar
	 * @param mContext
	 */
	public PrayerTimes(Calendar calendar, Context mContext) {
		// -1 means no city found yet; each lookup below runs only while it is still -1.
		long cityId = -1;

		// The context held by LocationHelper is preferred when set, otherwise the caller's context
		// is used.
		if (LocationHelper.getContext() != null) {
			cityDatabase = new CityDatabase(LocationHelper.getContext());
		} else {
			cityDatabase = new CityDatabase(mContext);
		}

		/**
		 * Find closer id's city if "use my location" option enabled in settings
		 */
		if (MainApplication.preferences.getBoolean("use_my_location", false)) {
			cityId = cityDatabase.nearestCityId(MainApplication.preferences
					.getFloat("latitude", 34.02F),
					MainApplication.preferences.getFloat("longitude", -6.83F));
		}

		// Reached when location use is off or the nearest-city search found nothing; the saved
		// name is tried first, then the saved coordinates.
		if (cityId == -1) {
			/**
			 * Find city id by name
			 */
			String locationName = MainApplication.preferences.getString(
					"locationName", "Rabat et Sale");
			if (locationName != null) {
				cityId = cityDatabase.findCityId(locationName);
			}

			/**
			 * If not found the city name, just find closer city based on the
			 * saved location
			 */
			if (cityId == -1) {
				cityId = cityDatabase.nearestCityId((MainApplication.preferences
						.getFloat("latitude", 34.02F)),
						(MainApplication.preferences.getFloat("longitude",
								-6.83F)));
			}
		}

		// The row may belong to a later date when this day has none, but timeToMillis always
		// places the times on the date of calendar.
		Cursor c = cityDatabase.getDayTimes(cityId, calendar.getTime());
		try {
			// Results go into the shared MainApplication.calendars array, indexes 0 to 5 from fajr
			// to isha; getTimes returns this same array.
			MainApplication.calendars[0] = Calendar.getInstance();
			MainApplication.calendars[0].setTimeInMillis(timeToMillis(c
					.getString(c.getColumnIndex("sobh")), calendar));
			MainApplication.calendars[1] = Calendar.getInstance();
			MainApplication.calendars[1].setTimeInMillis(timeToMillis(c
					.getString(c.getColumnIndex("shourouk")), calendar));
			MainApplication.calendars[2] = Calendar.getInstance();
			MainApplication.calendars[2].setTimeInMillis(timeToMillis(c
					.getString(c.getColumnIndex("dohr")), calendar));
			MainApplication.calendars[3] = Calendar.getInstance();
			MainApplication.calendars[3].setTimeInMillis(timeToMillis(c
					.getString(c.getColumnIndex("asr")), calendar));
			MainApplication.calendars[4] = Calendar.getInstance();
			MainApplication.calendars[4].setTimeInMillis(timeToMillis(c
					.getString(c.getColumnIndex("maghrib")), calendar));
			MainApplication.calendars[5] = Calendar.getInstance();
			MainApplication.calendars[5].setTimeInMillis(timeToMillis(c
					.getString(c.getColumnIndex("isha")), calendar));
			// Stored times carry no daylight saving, so the preference adds one hour to all six.
			if (isDaylightSaving()) {
				for (int i = 0; i <= 5; i++) {
					MainApplication.calendars[i].add(Calendar.HOUR_OF_DAY, 1);
				}
			}
		} catch (Throwable e) {
			// Any failure here, such as a null cursor, a missing column or bad time text, leaves
			// the array only partly updated.
			e.printStackTrace();
		} finally {
			try {
				c.close();
				cityDatabase.close();
			} catch (Throwable th2) {
				th2.printStackTrace();
			}
		}
	}

	/**
	 * Turns "HH:mm" text into epoch millis on the date of day in the default zone, e.g. "05:30" is
	 * midnight plus 19,800,000 ms. Text without a colon throws.
	 */
	private long timeToMillis(String time, Calendar day) {
		String[] times = time.split(":");
		int hour = Integer.parseInt(times[0]);
		int minutes = Integer.parseInt(times[1]);

		Calendar calendar = (Calendar) day.clone();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis()
				+ (hour * 60 * 60 + minutes * 60) * 1000;
	}

	/**
	 * Get today date.
	 * 
	 * @return String date.
	 */
	public static String getTodayDate() {

		// Day, month name and year are formatted separately in the app locale and joined by
		// spaces; if that throws, one pattern with the same layout is tried, then null is
		// returned.
		Date d = new Date();
		String resultat = null;
		try {
			String dayString = new SimpleDateFormat("dd", MainApplication
					.getLocale()).format(d);
			String monthString = new SimpleDateFormat("MMMM", MainApplication
					.getLocale()).format(d);
			String yearString = new SimpleDateFormat("yyyy", MainApplication
					.getLocale()).format(d);
			resultat = dayString + " " + monthString + " " + yearString;
			return resultat;
		} catch (Throwable th) {
			try {
				return new SimpleDateFormat("dd MMMM yyyy", MainApplication
						.getLocale()).format(d);
			} catch (Throwable th2) {
				return resultat;
			}
		}
	}

	/**
	 * Get Hijri date.
	 *
	 * @param mContext
	 * @return String
	 */
	public static String getHijriDate(Context mContext) {

		// Both chronologies are UTC, so the current date is taken as the UTC date.
		ISOChronology gregorianChronology = ISOChronology.getInstanceUTC();
		IslamicChronology islamicChronology = IslamicChronology.getInstanceUTC();

		LocalDate date = new LocalDate(gregorianChronology);

		int adjustDays = 0;
		// A non-numeric preference falls back to zero days; negative values shift the date
		// backwards.
		try {
			adjustDays = Integer.valueOf(MainApplication.preferences
					.getString("adjust_hijri_date", "0"));
		} catch (Throwable th) {
			adjustDays = 0;
		}

		// The day starts in UTC too, so a zone ahead of UTC does not move it back a day.
		LocalDate islamicDate = new LocalDate(date.toDateTimeAtStartOfDay(DateTimeZone.UTC)
				.plusDays(adjustDays), islamicChronology);

		// Needs at least 12 entries, indexed by Islamic month 1 to 12 minus one.
		String[] monthName = mContext.getResources().getStringArray(
				R.array.months_name);

		/**
		 * Return hijri date formatted
		 */
		return String.format(MainApplication.getLocale(), "%02d",
				islamicDate.getDayOfMonth())
				+ " "
				+ monthName[islamicDate.getMonthOfYear() - 1]
				+ " " + islamicDate.getYear();
	}

	/**
	 * Builds the instance on first use and rebuilds it for tomorrow once now is past isha (index
	 * 5). The refresh broadcast is sent on every call.
	 */
	public static PrayerTimes getInstance(Context mContext) {
		Calendar calendar = Calendar.getInstance();

		if (instance == null) {
			instance = new PrayerTimes(calendar, mContext);
		}

		if (calendar.after(instance.getTimes()[5])) {
			calendar.add(Calendar.DATE, 1);
			instance = new PrayerTimes(calendar, mContext);
		}

		/**
		 * Ask listeners to refresh the remaining time
		 */
		mContext.sendBroadcast(new Intent(
				"ma.wanam.UPDATE_REMAINING_TIME"));
		return instance;
	}

	/**
	 * Destroy the instance
	 */
	public static void reset() {
		// The next getInstance call rebuilds the times from the database.
		instance = null;
	}

	/**
	 * Get daylight saving.
	 */
	public static boolean isDaylightSaving() {
		return MainApplication.preferences.getBoolean("day_light_saving", false);
	}

	/**
	 * Get interval to the next salat.
	 * 
	 * @param mContext
	 * @return String - Interval
	 */
	public static String getRemainingTime(Context mContext) {
		String resultat = "";
		int hours;
		int minutes;
		try {
			// Stays 0 (fajr) when now is before fajr or after isha.
			int index = 0;
			Calendar nowCalendar = Calendar.getInstance();
			// Picks the first time strictly after now; now equal to a time matches no interval.
			for (int i = 0; i < 5; i++) {
				if (nowCalendar.after(MainApplication.calendars[i])
						&& nowCalendar
								.before(MainApplication.calendars[i + 1])) {
					index = i + 1;
					break;
				}
			}
			// Past the last salat of the day: move all times to tomorrow
			if (Calendar.getInstance().after(MainApplication.calendars[index])) {
				// This shifts the shared array in place, so getTimes callers see tomorrow's times
				// too.
				for (int i = 0; i <= 5; i++) {
					MainApplication.calendars[i].add(Calendar.HOUR_OF_DAY, 24);
				}
			}
			long diff = MainApplication.calendars[index].getTimeInMillis()
					- nowCalendar.getTimeInMillis();

			Resources res = mContext.getResources();
			String[] salatName = res.getStringArray(R.array.salat_name);
			// Integer division, e.g. diff 5,400,000 ms gives 1 hour and 30 minutes, shown as
			// hours, minutes, then the salat name.
			hours = (int) ((diff / 3600000L) % 60);
			minutes = (int) ((diff / 60000L) % 60);
			resultat = (hours > 0 ? hours + res.getString(R.string.h) : "")
					+ minutes + res.getString(R.string.m_) + salatName[index];
		} catch (Throwable th) {
			// On any failure an empty string is returned.
			th.printStackTrace();
		}
		return resultat;
	}

	/**
	 * get PrayerTimes instance is null.
	 * 
	 * @return true instance is null.
	 */
	public static boolean isUninitialized() {
		return instance == null;
	}

	/**
	 * Returns the index of the first time after now plus one minute, so a salat due within the
	 * minute is skipped; 0 before fajr or after isha.
	 */
	public int getCurrentSalatIndex() {
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.add(Calendar.MINUTE, 1);
		for (int index = 0; index < 5; index++) {
			if (nowCalendar.after(MainApplication.calendars[index])
					&& nowCalendar
							.before(MainApplication.calendars[index + 1])) {
				int next = index + 1;
				// Sunrise is reported as dhuhr
				if (next == 1) {
					next++;
				}
				return next;
			}
		}
		return 0;
	}

	public Calendar[] getTimes() {
		// The shared array itself is returned, so changes by a caller affect every user.
		return MainApplication.calendars;
	}
}
