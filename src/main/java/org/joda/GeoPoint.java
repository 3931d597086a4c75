/*
 * Holds a latitude and longitude in degrees and computes the great-circle distance and initial
 * bearing to another point, returned as a QiblaBearing.
 */
package org.joda;

public class GeoPoint {
	private double latitude;
	private double longitude;

	public GeoPoint(double latitude, double longitude) {
		this(latitude, longitude, Math.round(longitude / 15.0d), 0, 10, 1010);
	}

	public GeoPoint(double latitude, double longitude, double timeZone, int dst,
			int temperature, int pressure) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public double getLongitude() {
		return this.longitude;
	}

	public QiblaBearing bearingTo(GeoPoint qibla) {

		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(qibla.getLatitude());

		double fullCircle = Math.PI * 2.0D;
		double lng1 = Math.toRadians(-longitude);
		double lng2 = Math.toRadians(-qibla.getLongitude());

		double sin1 = Math.sin((lat1 - lat2) / 2.0d);
		double sin2 = Math.sin((lng1 - lng2) / 2.0d);
		// Haversine formula giving the central angle in radians.
		double distance = 2.0d * TrigMath.asin(Math.sqrt((sin1 * sin1)
				+ ((Math.cos(lat1) * Math.cos(lat2)) * (sin2 * sin2))));

		double direction = 0.0d;
		// Longitudes are negated, so a negative sine means the target lies east and acos yields a
		// bearing in 0..π; otherwise 2π − acos places it west. Coincident points keep direction 0.
		if (distance > 0.0d) {
			if ((Math.sin(lng2 - lng1) < 0.0d)) {
				direction = TrigMath.acos((Math.sin(lat2) - (Math.sin(lat1) * Math
						.cos(distance)))
						/ (Math.sin(distance) * Math.cos(lat1)));
			} else {
				direction = fullCircle
						- TrigMath.acos((Math.sin(lat2) - (Math.sin(lat1) * Math
								.cos(distance)))
								/ (Math.sin(distance) * Math.cos(lat1)));
			}
		}

		// Radians are divided into degrees, and the angle times 6.371E6 gives metres on the
		// sphere.
		return new QiblaBearing(direction / 0.0174532925199432957d,
				(long) (6.371E6d * distance));
	}
}
