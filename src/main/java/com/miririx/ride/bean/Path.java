/*
 * Holds one latitude/longitude point with plain accessors; both coordinates stay 0 until they are
 * set.
 */
package com.miririx.ride.bean;

/**
 * One point of a driver's route.
 */
public class Path {
	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
