/*
 * Holds one named place with its coordinates and turns it into a JSON object with address,
 * latitude and longitude keys.
 */
package com.miririx.ride.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place of an offer's route: start, waypoint or end.
 */
public class Loc {
	private String address;
	private double latitude;
	private double longitude;

	public Loc(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public JSONObject toJson() {
		JSONObject jo = new JSONObject();
		try {
			// put throws only for a NaN or infinite coordinate; the keys put before it stay. A
			// null address leaves the key out.
			jo.put("address", address).put("latitude", latitude).put("longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
