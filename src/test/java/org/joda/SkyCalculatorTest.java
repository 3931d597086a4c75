/*
 * Checks the solar and lunar ephemerides, sidereal time, the moon's shadow ratio and the qibla
 * bearing against known values, each within a tolerance. The sun and moon tests compute a body's
 * position first and then pass it to observerFor, which gives its right ascension and declination.
 */
package org.joda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks the ephemerides against published textbook examples and SkyCalculator's results.
 */
public class SkyCalculatorTest {

	@Test
	public void sunMatchesReference() {
		double jd = 2448908.5d;
		SolarEphemeris solar = new SolarEphemeris();
		CelestialBody sun = solar.position(jd, 0);
		Observer eq = solar.observerFor(sun, jd, 0);
		assertEquals(199.91d, sun.longitude, 0.3d);
		assertEquals(198.38d, eq.rightAscension, 0.3d);
		assertEquals(-7.79d, eq.declination, 0.3d);
	}

	@Test
	public void moonMatchesReference() {
		double jd = 2448724.5d;
		LunarEphemeris lunar = new LunarEphemeris();
		CelestialBody moon = lunar.position(jd, 0);
		Observer eq = lunar.observerFor(moon, jd, 0);
		assertEquals(133.16d, moon.longitude, 0.3d);
		assertEquals(-3.23d, moon.latitude, 0.3d);
		// The distance is allowed 300 units either way, against 0.3 degrees for the angles.
		assertEquals(368410d, moon.distance, 300d);
		assertEquals(134.69d, eq.rightAscension, 0.3d);
		assertEquals(13.77d, eq.declination, 0.3d);
	}

	@Test
	public void siderealTimeMatchesReference() {
		assertEquals(197.69d, LunarEphemeris.siderealTime(2446895.5d, 0), 0.05d);
	}

	@Test
	public void shadowRatioFollowsPhase() {
		// Full moon 2024-01-25 17:54 UT, new moon 2024-01-11 11:57 UT.
		assertTrue(new SkyCalculator(2460335.246d, 34.02d, -6.83d, 0, 0.0d)
				.getShadowRatio() > 0.95d);
		// The ratio nears one at full moon and zero at new moon, for the same coordinates.
		assertTrue(new SkyCalculator(2460320.998d, 34.02d, -6.83d, 0, 0.0d)
				.getShadowRatio() < 0.05d);
	}

	@Test
	public void qiblaBearing() {
		double jd = 2460335.246d;
		// Two nearby coordinate pairs give bearings that differ by about a degree, each checked
		// within half a degree.
		assertEquals(94.6d, new SkyCalculator(jd, 34.02d, -6.83d, 0, 0)
				.getQibla().getDirection(), 0.5d);
		assertEquals(93.7d, new SkyCalculator(jd, 33.59d, -7.62d, 0, 0)
				.getQibla().getDirection(), 0.5d);
	}
}
