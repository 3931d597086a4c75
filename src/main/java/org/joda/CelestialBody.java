package org.joda;

/**
 * Geocentric ecliptic place of a body: longitude and latitude in degrees, distance in km.
 */
public class CelestialBody {
	public double distance;
	public double latitude;
	public double longitude;

	CelestialBody(double longitude, double latitude, double distance) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.distance = distance;
	}

	/**
	 * Rotates the ecliptic place by the obliquity (degrees) into right ascension (0 to 360) and
	 * declination, kept with the distance in an Observer.
	 */
	Observer toEquatorial(double obliquity) {
		double lambda = Math.toRadians(this.longitude);
		double beta = Math.toRadians(this.latitude);
		double eps = Math.toRadians(obliquity);

		double ra = TrigMath.atan2((Math.sin(lambda) * Math.cos(eps))
				- (Math.tan(beta) * Math.sin(eps)), Math.cos(lambda));
		double dec = TrigMath.asin((Math.sin(beta) * Math.cos(eps))
				+ ((Math.cos(beta) * Math.sin(eps)) * Math.sin(lambda)));

		return new Observer(Astronomy.normalizeDegrees(Math.toDegrees(ra)),
				Math.toDegrees(dec), this.distance);
	}
}
