/*
 * Logs a user in, fakes a device fix, creates LocService and checks that the fix reaches both the
 * shared preferences and the server's record of positions, keyed by that user's id.
 */
package com.miririx.ride.service;

import static org.junit.Assert.assertEquals;

import com.miririx.ride.RideTestBase;
import com.miririx.ride.api.SharedPreferenceAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LocServiceTest extends RideTestBase {

	@Test
	public void fixIsSavedAndUploaded() throws Exception {
		int id = login("定位甲").getId();
		setLocation(31.23, 121.47, "上海市", "上海市黄浦区人民大道");
		// Only create() is called, so the location work starts from the service's onCreate.
		// settle() then runs what it posted.
		Robolectric.buildService(LocService.class).create();
		settle();
		SharedPreferenceAPI prefs = SharedPreferenceAPI.getInstance(app);
		assertEquals(31.23, prefs.getLatitude(), 1e-6);
		assertEquals("上海市", prefs.getCity());
		JSONObject position = server.positions.get(id);
		// Latitude, longitude and address must all come from the faked fix.
		assertEquals("31.23,121.47,上海市黄浦区人民大道", position.getDouble("latitude") + ","
				+ position.getDouble("longitude") + "," + position.getString("address"));
	}
}
