package org.joda;

/**
 * Altitude and azimuth in degrees, as filled by Observer.topocentricPosition.
 */
public class HorizontalCoords {

	public double altitude;
	public double azimuth;

	/**
	 * Return azimuth.
	 * 
	 * @return azimuth
	 */
	public double getAzimuth() {
		return this.azimuth;
	}

	/**
	 * Return altitude.
	 * 
	 * @return altitude
	 */
	public double getAltitude() {
		return this.altitude;
	}
}
