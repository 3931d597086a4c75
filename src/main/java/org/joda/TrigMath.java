/*
 * Software versions of the inverse trigonometric functions, exp, ln and pow, built from atan,
 * power series and repeated multiplication. acos and asin reduce to atan, and pow combines exp and
 * ln for non-integer exponents.
 */
package org.joda;

public class TrigMath {
	public static double acos(double x) {
		double y = asin(x);
		if (y == Double.NaN) {
			return y;
		}
		return 1.5707963267948966d - y;
	}

	public static double asin(double x) {
		if (x < -1.0d || x > 1.0d) {
			return Double.NaN;
		}
		if (x == -1.0d) {
			return -1.5707963267948966d;
		}
		if (x == 1.0d) {
			return 1.5707963267948966d;
		}
		// Uses asin x = atan(x/√(1−x²)); the ±1 cases return first because the root would be zero.
		return atan(x / Math.sqrt(1.0d - (x * x)));
	}

	public static double atan(double x) {
		boolean neg;
		boolean recip;

		if (x < 0.0d) {
			x = -x;
			neg = true;
		} else {
			neg = false;
		}

		if (x > 1.0d) {
			x = 1.0d / x;
			recip = true;
		} else {
			recip = false;
		}

		int k = 0;
		// Each step applies tan(a − π/6) = (√3x − 1)/(√3 + x) until x ≤ π/12, and k counts the π/6
		// steps added back later. For x = 1: 0.268, then −0.268 with k = 2; the rational fit gives
		// −0.2618, and adding 2·π/6 gives 0.7854 = π/4.
		while (x > 0.2617993877991494d) {
			k++;
			x = (1.0d / (1.7320508075688772d + x))
					* ((x * 1.7320508075688772d) - 1.0d);
		}
		double x2 = x * x;
		x = ((0.55913709d / (1.4087812d + x2)) + 0.60310579d - (x2 * 0.05160454d)) * x;
		while (k > 0) {
			x += 0.5235987755982988d;
			k--;
		}

		if (recip) {
			x = 1.5707963267948966d - x;
		}
		if (neg) {
			return -x;
		}
		return x;
	}

	public static double atan2(double y, double x) {
		if (y == 0.0d && x == 0.0d) {
			return 0.0d;
		}
		double res;
		if (x > 0.0d) {
			res = atan(y / x);
		} else if (x < 0.0d) {
			if (y < 0.0d) {
				// For x < 0, the atan result is shifted by ±π into the left quadrant that matches
				// the sign of y.
				res = -(Math.PI - atan(y / x));
			} else {
				res = Math.PI - atan(-y / x);
			}
		} else if (y < 0.0d) {
			res = -1.5707963267948966d;
		} else {
			res = 1.5707963267948966d;
		}
		return res;
	}

	public static double exp(double x) {
		boolean neg;

		if (x == 0.0d) {
			return 1.0d;
		}
		if (x < 0.0d) {
			neg = true;
		} else {
			neg = false;
		}
		if (neg) {
			x = -x;
		}
		double t = x;
		double y = 1.0d;
		long k = 2;
		// Sums the Taylor series 1 + x + … + x^48/48!; negative inputs use the reciprocal.
		while (k < 50) {
			y += t;
			t = (t * x) / ((double) k);
			k++;
		}
		if (neg) {
			return 1.0d / y;
		}
		return y;
	}

	private static double lnSeries(double x) {
		int k;
		if (!(x > 0.0d)) {
			return Double.NaN;
		}
		int m = 0;
		// Doubles x into (1, 2], then halves once so that x lies in (0.5, 1] and the input equals
		// x·2^−m. E.g. 0.25 ends at 1 with m = 2, giving 0 − 2·ln 2 = −1.386.
		while (x > 0.0d && x <= 1.0d) {
			x *= 2.0d;
			m++;
		}
		x /= 2.0d;
		m--;
		double y = (x - 1.0d) / (x + 1.0d);
		double t = y;
		double y2 = 0.0d;
		double r = y * y;
		long k2 = 1;
		// Computes 2·Σ y^k/k over odd k below 50, with y = (x−1)/(x+1).
		while (k2 < 50) {
			y2 += t / ((double) k2);
			t *= r;
			k2 += 2;
		}
		y2 *= 2.0d;
		k = 0;
		double sum = y2;
		while (k < m) {
			k++;
			sum += -0.6931471805599453d;
		}
		return sum;
	}

	public static double ln(double x) {
		if (!(x > 0.0d)) {
			return Double.NaN;
		}
		if (x == 1.0d) {
			return 0.0d;
		}
		if (x > 1.0d) {
			return -lnSeries(1.0d / x);
		}
		return lnSeries(x);
	}

	public static double pow(double x, double exponent) {
		boolean neg;

		if (exponent == 0.0d) {
			return 1.0d;
		}

		if (exponent == 1.0d) {
			return x;
		}

		if (x == 0.0d) {
			return 0.0d;
		}

		if (x == 1.0d) {
			return 1.0d;
		}

		// Integer exponents multiply x |n| times, e.g. pow(2, −3) = 1/(2·2·2) = 0.125. Otherwise x
		// > 0 uses exp(exponent·ln x), and a negative base gives NaN.
		long intExponent = (long) Math.floor(exponent);

		if (exponent == ((double) intExponent)) {
			if (exponent < 0.0d) {
				neg = true;
			} else {
				neg = false;
			}
			double y = x;
			long k = 1;
			while (k < (neg ? -intExponent : intExponent)) {
				y *= x;
				k++;
			}
			if (neg) {
				return 1.0d / y;
			}
			return y;
		} else if (x > 0.0d) {
			return exp(exponent * ln(x));
		} else {
			return Double.NaN;
		}

	}
}
