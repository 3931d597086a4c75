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
	 * jCenturies counts from J2000. The sun and moon positions, the qibla bearing and the shadow
	 * ratio are computed once here.
	 */
	public SkyCalculator(double jCenturies, double longitude, double latitude,
			double altitude, double tz) {

		GeoPoint place = new GeoPoint(longitude, latitude);

		this.sun = this.solar.position(jCenturies, tz);

		this.moon = this.lunar.position(jCenturies - 0.005777777777777778d, tz);

		double phase = this.moon.longitude - this.sun.longitude;
		double rad = Math.toRadians(phase);

		this.sunObserver = this.solar.observerFor(this.sun, jCenturies, tz);
		this.moonObserver = this.lunar.observerFor(this.moon, jCenturies, tz);

		this.sunPosition = this.sunObserver.topocentricPosition(
				latitude, longitude, altitude, jCenturies, tz);
		this.moonPosition = this.moonObserver.topocentricPosition(
				latitude, longitude, altitude, jCenturies, tz);
		// Bearing from this place toward the fixed qibla point.
		this.qibla = place.bearingTo(new GeoPoint(21.416666667d,
				39.816666d));
		// (1 + cos(180° - phase)) / 2, e.g. a phase of 180° gives 1 and 0° gives 0.
		this.shadowRatio = (1.0d + Math.cos(3.141592653589793d - rad)) / 2.0d;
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
