/*
 * Julian-day arithmetic and polynomial helpers. toJulianDay turns a Calendar's local wall time
 * into a UT-based Julian day, and the other methods shift, scale, evaluate or wrap values built
 * from it.
 */
package org.joda;

import java.util.Calendar;

public class Astronomy {
	static double addSeconds(double jd, double x) {
		return jd + x / 86400.0d;
	}

	static double evalCubic(double a0, double a1, double a2, double a3, double t) {
		// Horner form of a0·t³ + a1·t² + a2·t + a3.
		return ((((a0 * t) + a1) * t) + a2) * t + a3;
	}

	static double evalQuintic(double a0, double a1, double a2, double a3,
			double a4, double t) {
		return (((((a0 * t) + a1) * t) + a2) * t + a3) * t + a4;
	}

	static double julianCenturies(double jd) {
		return (jd - 2451545.0d) / 36525.0d;
	}

	public static double toJulianDay(Calendar date) {
		double jd;
		int m;
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DATE);
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int min = date.get(Calendar.MINUTE);
		int second = date.get(Calendar.SECOND);

		// Integer division drops any fraction of an hour, so a +5:30 offset counts as 5.
		double localTimeZone = (double) (date.getTimeZone().getOffset(date
				.getTimeInMillis()) / 3600000);

		jd = (((hour - localTimeZone + ((min + (second / 60.0d)) / 60.0d))
				/ 24.0d)
				+ day);
		// January and February count as months 13 and 14 of the previous year.
		if (month < 3) {
			m = month + 12;
			year--;
		} else {
			m = month;
		}
		jd += Math.floor(365.25d * (year + 4716))
				+ Math.floor(30.6001d * (m + 1));
		jd -= 1524.5d;

		// Gregorian correction, with a as the century. Example: 2000-01-01 12:00 UTC gives 1.5 +
		// 2452653 + 428 − 1524.5 = 2451558, and adding 2 − 19 + 4 = −13 makes 2451545.
		if (jd > 2299160.0d) {
			double a = Math.floor(year / 100);
			jd += (2.0d - a) + Math.floor(a / 4.0d);
		}
		return jd;
	}

	static double toMillennia(double jd) {
		return jd / 10.0d;
	}

	static double normalizeDegrees(double i) {
		double r = i / 360.0d;
		// Keeps only the fractional turn, so 370 gives 10 and −30 gives 330.
		r = (r - Math.floor(r)) * 360.0d;
		return r < 0.0d ? r + 360.0d : r;
	}
}
