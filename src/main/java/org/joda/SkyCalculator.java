/*
 * Computes, once per construction, the topocentric sun and moon positions, the bearing from the
 * place to a fixed point, and a ratio from the moon–sun longitude difference. After construction
 * it only serves these through getters.
 */
package org.joda;

public class SkyCalculator {
	private CelestialBody moon;
	private Observer moonObserver;
	private HorizontalCoords moonPosition;
	private QiblaBearing qibla;
	private double shadowRatio;
	private CelestialBody sun;
	private Observer sunObserver;
	private HorizontalCoords sunPosition;
	private LunarEphemeris lunar = new LunarEphemeris();

	private SolarEphemeris solar = new SolarEphemeris();

	/**
	 * jd is the Julian day. The sun and moon positions, the qibla bearing and the shadow
	 * ratio are computed once here.
	 */
	public SkyCalculator(double jd, double latitude, double longitude,
			double altitude, double tz) {

		GeoPoint place = new GeoPoint(latitude, longitude);

		this.sun = this.solar.position(jd, tz);

		// The moon is taken 0.005778 days, about 499 seconds, before jd.
		this.moon = this.lunar.position(jd - 0.005777777777777778d, tz);

		double phase = this.moon.longitude - this.sun.longitude;
		double rad = Math.toRadians(phase);

		// observerFor receives the unshifted jd for both bodies.
		this.sunObserver = this.solar.observerFor(this.sun, jd, tz);
		this.moonObserver = this.lunar.observerFor(this.moon, jd, tz);

		this.sunPosition = this.sunObserver.topocentricPosition(
				longitude, latitude, altitude, jd, tz);
		this.moonPosition = this.moonObserver.topocentricPosition(
				longitude, latitude, altitude, jd, tz);
		this.qibla = place.bearingTo(new GeoPoint(21.416666667d,
				39.816666d));
		// Equals (1 − cos phase)/2: 0 when the longitudes match, 0.5 at 90 degrees and 1 at 180.
		this.shadowRatio = (1.0d + Math.cos(Math.PI - rad)) / 2.0d;
	}

	public double getShadowRatio() {
		return this.shadowRatio;
	}

	public QiblaBearing getQibla() {
		return this.qibla;
	}

	public HorizontalCoords getSunPosition() {
		return this.sunPosition;
	}

	public HorizontalCoords getMoonPosition() {
		return this.moonPosition;
	}

}
