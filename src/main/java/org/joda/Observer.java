/*
 * Converts a body's geocentric equatorial place into altitude and azimuth for an observer on the
 * Earth, correcting for the observer's offset from the Earth's centre. topocentricPosition
 * combines the parallax from distance, the observer's geocentric terms from rhoSin and rhoCos, and
 * the sidereal time from LunarEphemeris.
 */
package org.joda;

/**
 * Equatorial place of a body: right ascension and declination in degrees, distance in km.
 */
public class Observer {
	public double distance;
	public double declination;
	public double rightAscension;

	Observer(double rightAscension, double declination, double distance) {
		this.rightAscension = rightAscension;
		this.declination = declination;
		this.distance = distance;
	}

	double horizontalParallax(double earthDistanceKm) {

		// Result is in radians; e.g. a distance of 384400 km gives about 0.0166 rad.
		return TrigMath.asin(6378.14d / earthDistanceKm);
	}

	double rhoCos(double phi, double altitude) {

		double f = 0.99664719d;
		double radiusInMetres = 6.378149E6d;

		// phi is in radians and altitude in metres, matching the 6378149 m radius.
		double u = TrigMath.atan(Math.tan(phi) * f);

		return Math.cos(u) + ((altitude / radiusInMetres) * Math.cos(phi));
	}

	public HorizontalCoords topocentricPosition(double lng, double lat,
			double altitude, double jd, double timezone) {

		HorizontalCoords hc;
		double latrad = Math.toRadians(lat);
		double rhoSinPhi = rhoSin(latrad, altitude);
		double rhoCosPhi = rhoCos(latrad, altitude);

		double zeta = LunarEphemeris.siderealTime(jd, timezone);

		double declinationRad = Math.toRadians(this.declination);
		double cosDeclination = Math.cos(declinationRad);
		double pi = Math.sin(horizontalParallax(this.distance));

		// Hour angle in degrees, wrapped to 0..360 by normalizeDegrees, with the sidereal time
		// treated as degrees.
		double hourAngleDegrees = Astronomy.normalizeDegrees((zeta + lng) - this.rightAscension);
		double hourAngle = Math.toRadians(hourAngleDegrees);

		double cosHourAngle = Math.cos(hourAngle);
		double sinHourAngle = Math.sin(hourAngle);

		double h1 = cosDeclination - (cosHourAngle * (rhoCosPhi * pi));
		double parallaxShift = TrigMath.atan2((-(rhoCosPhi * pi)) * sinHourAngle, h1);
		double topoDeclination = TrigMath.atan2(((Math.sin(declinationRad) - (rhoSinPhi * pi))) * Math.cos(parallaxShift), h1);
		double azimuthAngle = TrigMath.atan2(Math.sin(hourAngle - parallaxShift), (Math.cos(hourAngle - parallaxShift) * Math.sin(latrad)) - (Math.tan(topoDeclination) * Math.cos(latrad)));

		hc = new HorizontalCoords();

		hc.altitude = Math.toDegrees(TrigMath.asin((Math.sin(latrad) * Math
				.sin(topoDeclination)) + ((Math.cos(latrad) * Math.cos(topoDeclination)) * Math
				.cos(hourAngle - parallaxShift))));
		// atan2 returns −π..π, so adding π gives an azimuth of 0..360 degrees.
		hc.azimuth = Math.toDegrees(Math.PI + azimuthAngle);

		return hc;
	}

	double rhoSin(double phi, double altitude) {

		double f = 0.99664719d;
		double R = 6.378149E6d;

		double u = TrigMath.atan(f * Math.tan(phi));
		// Same reduced latitude u as rhoCos, with sin u scaled by f.
		return (Math.sin(u) * f) + ((altitude / R) * Math.sin(phi));
	}
}
