package org.joda;

/**
 * Low-precision sun: mean elements and equation of centre, accurate to about 0.01°.
 */
public class SolarEphemeris {
	/**
	 * Kilometres in one astronomical unit.
	 */
	static final double AU_KM = 1.495978707E8d;

	/**
	 * Mean obliquity of the ecliptic in degrees; t is in Julian centuries from J2000.
	 */
	static double meanObliquity(double t) {
		return Astronomy.evalCubic(0.001813d, -0.00059d, -46.815d, 84381.448d, t) / 3600.0d;
	}

	/**
	 * Longitude of the moon's ascending node in degrees, used for the short nutation terms.
	 */
	static double nodeLongitude(double t) {
		return Astronomy.evalCubic(1.0d / 450000.0d, 0.0020708d, -1934.136261d,
				125.04452d, t);
	}

	/**
	 * Apparent longitude (nutation and aberration included) and radius vector in km; jd is local
	 * time and tz the zone in hours.
	 */
	public CelestialBody position(double jd, double tz) {
		double t = Astronomy.julianCenturies(jd - tz / 24.0d);

		double l0 = Astronomy.evalCubic(0.0d, 0.0003032d, 36000.76983d, 280.46646d, t);
		double m = Math.toRadians(Astronomy.normalizeDegrees(Astronomy.evalCubic(0.0d,
				-0.0001537d, 35999.05029d, 357.52911d, t)));
		double e = Astronomy.evalCubic(0.0d, -0.0000001267d, -0.000042037d, 0.016708634d, t);

		// Equation of centre.
		double c = (Astronomy.evalCubic(0.0d, -0.000014d, -0.004817d, 1.914602d, t) * Math.sin(m))
				+ ((0.019993d - 0.000101d * t) * Math.sin(2.0d * m))
				+ (0.000289d * Math.sin(3.0d * m));

		double trueLongitude = l0 + c;
		double nu = m + Math.toRadians(c);
		double r = (1.000001018d * (1.0d - e * e)) / (1.0d + e * Math.cos(nu));

		double omega = Math.toRadians(nodeLongitude(t));
		double lambda = trueLongitude - 0.00569d - (0.00478d * Math.sin(omega));

		return new CelestialBody(Astronomy.normalizeDegrees(lambda), 0.0d, r * AU_KM);
	}

	/**
	 * Right ascension and declination of the sun, using the obliquity corrected for nutation.
	 */
	public Observer observerFor(CelestialBody body, double jd, double tz) {
		double t = Astronomy.julianCenturies(jd - tz / 24.0d);
		double omega = Math.toRadians(nodeLongitude(t));

		return body.toEquatorial(meanObliquity(t) + (0.00256d * Math.cos(omega)));
	}
}
