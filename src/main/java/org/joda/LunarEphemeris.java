package org.joda;

/**
 * Moon from the main periodic terms of the lunar theory, good to about 10" in longitude and 4"
 * in latitude.
 */
public class LunarEphemeris {
	/**
	 * Longitude and distance terms: multiples of D, M, M', F, then the sine coefficient of
	 * longitude in 1e-6 degree and the cosine coefficient of distance in metres.
	 */
	private static final int[][] LONGITUDE_TERMS = {
			{ 0, 0, 1, 0, 6288774, -20905355 }, { 2, 0, -1, 0, 1274027, -3699111 },
			{ 2, 0, 0, 0, 658314, -2955968 }, { 0, 0, 2, 0, 213618, -569925 },
			{ 0, 1, 0, 0, -185116, 48888 }, { 0, 0, 0, 2, -114332, -3149 },
			{ 2, 0, -2, 0, 58793, 246158 }, { 2, -1, -1, 0, 57066, -152138 },
			{ 2, 0, 1, 0, 53322, -170733 }, { 2, -1, 0, 0, 45758, -204586 },
			{ 0, 1, -1, 0, -40923, -129620 }, { 1, 0, 0, 0, -34720, 108743 },
			{ 0, 1, 1, 0, -30383, 104755 }, { 2, 0, 0, -2, 15327, 10321 },
			{ 0, 0, 1, 2, -12528, 0 }, { 0, 0, 1, -2, 10980, 79661 },
			{ 4, 0, -1, 0, 10675, -34782 }, { 0, 0, 3, 0, 10034, -23210 },
			{ 4, 0, -2, 0, 8548, -21636 }, { 2, 1, -1, 0, -7888, 24208 },
			{ 2, 1, 0, 0, -6766, 30824 }, { 1, 0, -1, 0, -5163, -8379 },
			{ 1, 1, 0, 0, 4987, -16675 }, { 2, -1, 1, 0, 4036, -12831 },
			{ 2, 0, 2, 0, 3994, -10445 }, { 4, 0, 0, 0, 3861, -11650 },
			{ 2, 0, -3, 0, 3665, 14403 }, { 0, 1, -2, 0, -2689, -7003 },
			{ 2, 0, -1, 2, -2602, 0 }, { 2, -1, -2, 0, 2390, 10056 },
			{ 1, 0, 1, 0, -2348, 6322 }, { 2, -2, 0, 0, 2236, -9884 },
			{ 0, 1, 2, 0, -2120, 5751 }, { 0, 2, 0, 0, -2069, 0 },
			{ 2, -2, -1, 0, 2048, -4950 }, { 2, 0, 1, -2, -1773, 4130 },
			{ 2, 0, 0, 2, -1595, 0 }, { 4, -1, -1, 0, 1215, -3958 },
			{ 0, 0, 2, 2, -1110, 0 }, { 3, 0, -1, 0, -892, 3258 },
			{ 2, 1, 1, 0, -810, 2616 }, { 4, -1, -2, 0, 759, -1897 },
			{ 0, 2, -1, 0, -713, -2117 }, { 2, 2, -1, 0, -700, 2354 },
			{ 2, 1, -2, 0, 691, 0 }, { 2, -1, 0, -2, 596, 0 },
			{ 4, 0, 1, 0, 549, -1423 }, { 0, 0, 4, 0, 537, -1117 },
			{ 4, -1, 0, 0, 520, -1571 }, { 1, 0, -2, 0, -487, -1739 },
			{ 2, 1, 0, -2, -399, 0 }, { 0, 0, 2, -2, -381, -4421 },
			{ 1, 1, 1, 0, 351, 0 }, { 3, 0, -2, 0, -340, 0 },
			{ 4, 0, -3, 0, 330, 0 }, { 2, -1, 2, 0, 327, 0 },
			{ 0, 2, 1, 0, -323, 1165 }, { 1, 1, -1, 0, 299, 0 },
			{ 2, 0, 3, 0, 294, 0 }, { 2, 0, -1, -2, 0, 8752 } };

	/**
	 * Latitude terms: multiples of D, M, M', F, then the sine coefficient in 1e-6 degree.
	 */
	private static final int[][] LATITUDE_TERMS = {
			{ 0, 0, 0, 1, 5128122 }, { 0, 0, 1, 1, 280602 }, { 0, 0, 1, -1, 277693 },
			{ 2, 0, 0, -1, 173237 }, { 2, 0, -1, 1, 55413 }, { 2, 0, -1, -1, 46271 },
			{ 2, 0, 0, 1, 32573 }, { 0, 0, 2, 1, 17198 }, { 2, 0, 1, -1, 9266 },
			{ 0, 0, 2, -1, 8822 }, { 2, -1, 0, -1, 8216 }, { 2, 0, -2, -1, 4324 },
			{ 2, 0, 1, 1, 4200 }, { 2, 1, 0, -1, -3359 }, { 2, -1, -1, 1, 2463 },
			{ 2, -1, 0, 1, 2211 }, { 2, -1, -1, -1, 2065 }, { 0, 1, -1, -1, -1870 },
			{ 4, 0, -1, -1, 1828 }, { 0, 1, 0, 1, -1794 }, { 0, 0, 0, 3, -1749 },
			{ 0, 1, -1, 1, -1565 }, { 1, 0, 0, 1, -1491 }, { 0, 1, 1, 1, -1475 },
			{ 0, 1, 1, -1, -1410 }, { 0, 1, 0, -1, -1344 }, { 1, 0, 0, -1, -1335 },
			{ 0, 0, 3, 1, 1107 }, { 4, 0, 0, -1, 1021 }, { 4, 0, -1, 1, 833 },
			{ 0, 0, 1, -3, 777 }, { 4, 0, -2, 1, 671 }, { 2, 0, 0, -3, 607 },
			{ 2, 0, 2, -1, 596 }, { 2, -1, 1, -1, 491 }, { 2, 0, -2, 1, -451 },
			{ 0, 0, 3, -1, 439 }, { 2, 0, 2, 1, 422 }, { 2, 0, -3, -1, 421 },
			{ 2, 1, -1, 1, -366 }, { 2, 1, 0, 1, -351 }, { 4, 0, 0, 1, 331 },
			{ 2, -1, 1, 1, 315 }, { 2, -2, 0, -1, 302 }, { 0, 0, 1, 3, -283 },
			{ 2, 1, 1, -1, -229 }, { 1, 1, 0, -1, 223 }, { 1, 1, 0, 1, 223 },
			{ 0, 1, -2, -1, -220 }, { 2, 1, -1, -1, -220 }, { 1, 0, 1, 1, -185 },
			{ 2, -1, -2, -1, 181 }, { 0, 1, 2, 1, -177 }, { 4, 0, -2, -1, 176 },
			{ 4, -1, -1, -1, 166 }, { 1, 0, 1, -1, -164 }, { 4, 0, 1, -1, 132 },
			{ 1, 0, -1, -1, -119 }, { 4, -1, 0, -1, 115 }, { 2, -2, 0, 1, 107 } };

	/**
	 * Greenwich mean sidereal time in degrees (0 to 360); jd is local time and tz the zone in
	 * hours.
	 */
	public static double siderealTime(double jd, double tz) {
		double ut = jd - tz / 24.0d;
		double t = Astronomy.julianCenturies(ut);

		return Astronomy.normalizeDegrees(280.46061837d
				+ (360.98564736629d * (ut - 2451545.0d))
				+ Astronomy.evalCubic(-1.0d / 38710000.0d, 0.000387933d, 0.0d, 0.0d, t));
	}

	/**
	 * Nutation in longitude (first) and in obliquity (second), in degrees, from the four largest
	 * terms.
	 */
	static double[] nutation(double t) {
		double omega = Math.toRadians(SolarEphemeris.nodeLongitude(t));
		double sun = Math.toRadians(280.4665d + 36000.7698d * t);
		double moon = Math.toRadians(218.3165d + 481267.8813d * t);

		double psi = (-17.20d * Math.sin(omega)) - (1.32d * Math.sin(2.0d * sun))
				- (0.23d * Math.sin(2.0d * moon)) + (0.21d * Math.sin(2.0d * omega));
		double eps = (9.20d * Math.cos(omega)) + (0.57d * Math.cos(2.0d * sun))
				+ (0.10d * Math.cos(2.0d * moon)) - (0.09d * Math.cos(2.0d * omega));

		return new double[] { psi / 3600.0d, eps / 3600.0d };
	}

	/**
	 * Apparent longitude (with nutation), latitude and distance in km of the moon.
	 */
	public CelestialBody position(double jd, double tz) {
		double t = Astronomy.julianCenturies(jd - tz / 24.0d);

		// Mean longitude, elongation, sun's and moon's mean anomalies, argument of latitude.
		double lp = Astronomy.normalizeDegrees(Astronomy.evalQuintic(-1.0d / 65194000.0d,
				1.0d / 538841.0d, -0.0015786d, 481267.88123421d, 218.3164477d, t));
		double d = Math.toRadians(Astronomy.evalQuintic(-1.0d / 113065000.0d,
				1.0d / 545868.0d, -0.0018819d, 445267.1114034d, 297.8501921d, t));
		double m = Math.toRadians(Astronomy.evalQuintic(0.0d, 1.0d / 24490000.0d,
				-0.0001536d, 35999.0502909d, 357.5291092d, t));
		double mp = Math.toRadians(Astronomy.evalQuintic(-1.0d / 14712000.0d,
				1.0d / 69699.0d, 0.0087414d, 477198.8675055d, 134.9633964d, t));
		double f = Math.toRadians(Astronomy.evalQuintic(1.0d / 863310000.0d,
				-1.0d / 3526000.0d, -0.0036539d, 483202.0175233d, 93.2720950d, t));

		double a1 = Math.toRadians(119.75d + 131.849d * t);
		double a2 = Math.toRadians(53.09d + 479264.290d * t);
		double a3 = Math.toRadians(313.45d + 481266.484d * t);
		// Terms in M shrink with the decreasing eccentricity of the earth's orbit.
		double e = Astronomy.evalCubic(0.0d, -0.0000074d, -0.002516d, 1.0d, t);
		double lpr = Math.toRadians(lp);

		double sl = 0.0d;
		double sr = 0.0d;
		for (int[] term : LONGITUDE_TERMS) {
			double arg = (term[0] * d) + (term[1] * m) + (term[2] * mp) + (term[3] * f);
			double factor = eccentricityFactor(term[1], e);
			sl += term[4] * factor * Math.sin(arg);
			sr += term[5] * factor * Math.cos(arg);
		}
		double sb = 0.0d;
		for (int[] term : LATITUDE_TERMS) {
			double arg = (term[0] * d) + (term[1] * m) + (term[2] * mp) + (term[3] * f);
			sb += term[4] * eccentricityFactor(term[1], e) * Math.sin(arg);
		}

		// Action of Venus, Jupiter and the flattening of the earth.
		sl += (3958.0d * Math.sin(a1)) + (1962.0d * Math.sin(lpr - f)) + (318.0d * Math.sin(a2));
		sb += (-2235.0d * Math.sin(lpr)) + (382.0d * Math.sin(a3))
				+ (175.0d * Math.sin(a1 - f)) + (175.0d * Math.sin(a1 + f))
				+ (127.0d * Math.sin(lpr - mp)) - (115.0d * Math.sin(lpr + mp));

		double longitude = lp + (sl / 1000000.0d) + nutation(t)[0];

		return new CelestialBody(Astronomy.normalizeDegrees(longitude), sb / 1000000.0d,
				385000.56d + (sr / 1000.0d));
	}

	private static double eccentricityFactor(int multipleOfM, double e) {
		return multipleOfM == 0 ? 1.0d : (Math.abs(multipleOfM) == 1 ? e : e * e);
	}

	/**
	 * Right ascension and declination of the moon, using the true obliquity.
	 */
	public Observer observerFor(CelestialBody body, double jd, double tz) {
		double t = Astronomy.julianCenturies(jd - tz / 24.0d);

		return body.toEquatorial(SolarEphemeris.meanObliquity(t) + nutation(t)[1]);
	}
}
