/*
 * Looks up cities and their daily prayer-time rows in the bundled SQLite database "Salat", which
 * SQLiteAssetHelper provides from the app's assets. The constructor opens a readable database and
 * stores it, with a query builder, in static fields shared by every instance, so each new instance
 * replaces them. A caller first resolves a city id with nearestCityId or findCityId. It then
 * passes that id to getDayTimes, which returns an open cursor that the caller must close.
 */
package org.joda;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.location.Location;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CityDatabase extends SQLiteAssetHelper {
	private static SQLiteQueryBuilder queryBuilder;
	private static SQLiteDatabase db;

	public CityDatabase(Context mContext) {
		super(mContext, "Salat", null, 1);
		setForcedUpgrade(1);
		db = getReadableDatabase();
		queryBuilder = new SQLiteQueryBuilder();
	}

	public long nearestCityId(double latitude, double longitude) {
		long cityId = -1;
		double result;
		Location locCity = null;
		Location loc = null;
		Cursor cursor = null;
		try {
			queryBuilder.setTables("ville");
			cursor = queryBuilder.query(db, null, null, null, null, null, null);
			loc = new Location("");
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
			locCity = new Location("");

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Linear scan of every row in ville. The first row seeds the minimum, and later rows
		// replace it only when strictly closer, in metres from Location.distanceTo, so ties keep
		// the earlier city. An empty table leaves −1, and a failed query returns the fixed id 62.
		result = 900000.0d;
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {

					double latCity = cursor.getDouble(cursor
							.getColumnIndex("latitude"));
					double lngCity = cursor.getDouble(cursor
							.getColumnIndex("longitude"));
					locCity.setLatitude(latCity);
					locCity.setLongitude(lngCity);

					double dis = loc.distanceTo(locCity);

					if (cursor.isFirst()) {
						result = dis;
						cityId = cursor.getLong(3);
					}

					// If we found the minimum of distance
					// keep the id of the city.
					if (dis < result) {
						result = dis;
						// ID of city of cursor is found at column index 3.
						cityId = cursor.getLong(3);
					}

				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		} else {
			cityId = 62;
		}
		return cityId;
	}

	public long findCityId(String locationName) {
		long cityId = -1;
		Cursor cursor = null;

		try {
			queryBuilder.setTables("ville");
			// Only the stored name is trimmed; the argument is just lowercased, so leading or
			// trailing spaces in locationName find no row and give −1.
			String where = "lower(trim(ville_name)) = ?";
			cursor = queryBuilder.query(db, null, where,
					new String[] { locationName.toLowerCase(Locale.ENGLISH) },
					null, null, "");

		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				try {
					cityId = cursor.getLong(cursor
							.getColumnIndex("idt_ville"));
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
				return cityId;
			}
			cursor.close();
		}
		return -1;
	}

	public Cursor getDayTimes(long cityId, Date date) {
		Cursor cursor = null;
		int dayOfYear = 0;
		Date tmpDate = date;

		try {
			// Look ahead day by day until the city has a row, at most a year
			while ((cursor == null || cursor.getCount() < 1)
					&& dayOfYear < 365) {
				// The empty cursor of the day before is closed before the next query.
				if (cursor != null) {
					cursor.close();
				}
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM",
						Locale.ENGLISH);
				queryBuilder.setTables("salat");
				// day_month is matched as dd/MM text, e.g. 05/03 for 5 March. After 365 empty days
				// the last, empty cursor is returned.
				String where = "day_month='" + sdf.format(tmpDate)
						+ "' and idt_ville='" + cityId
						+ "'";
				cursor = queryBuilder.query(db, 
						null, // columns
						where, // selection
						null, // selectionArgs
						null, // groupBy
						null, // having
						null // sortOrder
				);

				Calendar calendarTmp = Calendar.getInstance();
				calendarTmp.setTime(tmpDate);
				calendarTmp.add(Calendar.DATE, 1);
				tmpDate = calendarTmp.getTime();
				dayOfYear++;
			}
			if (cursor != null) {
				cursor.moveToFirst();
			}

			// The cursor is left on its first row and stays open; the caller closes it.
			return cursor;
		} catch (Throwable e) {
			Log.e("ma.wanam.salat", e.toString());
			return cursor;
		}
	}
}
