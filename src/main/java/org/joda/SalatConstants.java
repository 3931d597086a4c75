/*
 * String ids of the six salat names in the order fajr, sunrise, dhuhr, asr, maghrib, isha, plus
 * the Arabic (Morocco) locale.
 */
package org.joda;

import java.util.Locale;

import ma.wanam.salat.R;

public class SalatConstants {

	public static int[] salatNameIds = { R.string.s_fajr, R.string.s_sunrise,
			R.string.s_dhuhr, R.string.s_asr, R.string.s_maghrib,
			R.string.s_ishaa };

	public static final Locale arabicLocale = new Locale("ar", "MA");
}
