package org.joda;

/**
 * this.longitude is subtracted from sidereal time to give the hour angle, this.latitude is used as
 * the declination, and this.altitude as the body's distance in km.
 */
public class Observer {
	public double altitude;
	public double latitude;
	public double longitude;

	Observer(double longitude, double latitude, double altitude) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
	}

	/**
	 * Equatorial radius of 6378.14 km over the distance gives the parallax in radians.
	 */
	double horizontalParallax(double earthDistanceKm) {

		return TrigMath.asin(6378.14d / earthDistanceKm);
	}

	/**
	 * f is the ratio of polar to equatorial radius; altitude is in metres.
	 */
	double rhoCos(double phi, double altitude) {

		double f = 0.99664719d;
		double radiusInMetres = 6.378149E6d;

		double u = TrigMath.atan(Math.tan(phi) * f);

		return Math.cos(u) + ((altitude / radiusInMetres) * Math.cos(phi));
	}

	/**
	 * lat and lng are in degrees. The result has altitude in degrees above the horizon and azimuth
	 * in degrees shifted by 180.
	 */
	public HorizontalCoords topocentricPosition(double lng, double lat,
			double altitude, double jCenturies, double timezone) {

		HorizontalCoords hc;
		double latrad = Math.toRadians(lat);
		double rhoSinPhi = rhoSin(latrad, altitude);
		double rhoCosPhi = rhoCos(latrad, altitude);

		double zeta = LunarEphemeris.siderealTime(jCenturies, timezone);

		double rlatrad = Math.toRadians(this.latitude);
		double cosLat = Math.cos(rlatrad);
		double pi = Math.sin(horizontalParallax(this.altitude));

		double hourAngleDegrees = Astronomy.normalizeDegrees((zeta + lng) - this.longitude);
		double hourAngle = Math.toRadians(hourAngleDegrees);

		double cosDelta = Math.cos(hourAngle);
		double sineDelta = Math.sin(hourAngle);

		// Applies the parallax correction to hour angle and declination before converting to
		// horizon coordinates.
		double h1 = cosLat - (cosDelta * (rhoCosPhi * pi));
		double parallaxShift = TrigMath.atan2((-(rhoCosPhi * pi)) * sineDelta, h1);
		double topoDeclination = TrigMath.atan2(((Math.sin(rlatrad) - (rhoSinPhi * pi))) * Math.cos(parallaxShift), h1);
		double azimuthAngle = TrigMath.atan2(Math.sin(hourAngle - parallaxShift), (Math.cos(hourAngle - parallaxShift) * Math.sin(latrad)) - (Math.tan(topoDeclination) * Math.cos(latrad)));

		hc = new HorizontalCoords();

		hc.altitude = Math.toDegrees(TrigMath.asin((Math.sin(latrad) * Math
				.sin(topoDeclination)) + ((Math.cos(latrad) * Math.cos(topoDeclination)) * Math
				.cos(hourAngle - parallaxShift))));
		hc.azimuth = Math.toDegrees(Math.PI + azimuthAngle);

		return hc;
	}

	double rhoSin(double phi, double altitude) {

		double f = 0.99664719d;
		double R = 6.378149E6d;

		double u = TrigMath.atan(f * Math.tan(phi));
		return (Math.sin(u) * f) + ((altitude / R) * Math.sin(phi));
	}
}
