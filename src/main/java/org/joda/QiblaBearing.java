package org.joda;

/**
 * Holds a bearing in degrees; the distance argument is accepted but not kept.
 */
public class QiblaBearing {

	private double direction;

	/**
	 * Constructor
	 * 
	 * @param direction
	 * 
	 * @param distance
	 */
	public QiblaBearing(double direction, long distance) {
		this.direction = direction;
	}

	/**
	 * Return direction
	 */
	public double getDirection() {
		return this.direction;
	}
}
