/*
 * Checks the driver and passenger map screens. A GPS fix given through setLocation must centre the
 * map, show the geocoded city and leave the location client stopped. Nearby rides of the other
 * kind on the server must be marked. The buttons must open the nearby list with the fix, and the
 * add form by way of LicenceActivity. DetailTest also uses iconAt to find markers.
 */
package com.miririx.ride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.miririx.ride.R;
import com.miririx.ride.RideTestBase;
import com.miririx.ride.api.ServerAPI;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends RideTestBase {

	/** The icon of the marker at (lat, lng), or 0 when there is none. */
	static int iconAt(BaiduMap map, double lat, double lng) {
		for (OverlayOptions o : map.getOverlays()) {
			// Only markers have a position to match, so polylines and other overlays are skipped;
			// == means callers must pass the exact stored coordinates.
			LatLng p = o instanceof MarkerOptions ? ((MarkerOptions) o).getPosition() : null;
			if (p != null && p.latitude == lat && p.longitude == lng) {
				return ((MarkerOptions) o).getIcon().getResourceId();
			}
		}
		return 0;
	}

	/** Opens the screen with one fix at (lat, lng) in 沈阳市, and returns its map. */
	private BaiduMap open(Activity a, double lat, double lng) {
		setLocation(lat, lng, "沈阳市", "沈阳市和平区");
		// Advancing the main looper's clock by one second runs work the screen posted with a
		// delay, before settle runs its requests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// A delta of 0 demands the fix exactly.
		assertEquals(lat, map.getCenter().latitude, 0);
		assertEquals(lng, map.getCenter().longitude, 0);
		assertEquals("沈阳市", ((TextView) a.findViewById(R.id.txt_loc)).getText().toString());
		return map;
	}

	private void assertNext(Activity a, Class<?> cls, String key, Object value) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		assertEquals(value, next.getExtras().get(key));
	}

	@Test
	public void driverMapMarksNearbyPassengersAndOpensListAndForm() throws Exception {
		// A passenger 0.01 degrees from the fix used below, expected under the people icon.
		ServerAPI.getInstance().addDBCar(0, "乘客", "13900000000", 1, "2030-01-01 08:00:00", "甲", 41.71, 123.41, "乙", 41, 123, "");
		SFCarActivity a = Robolectric.buildActivity(SFCarActivity.class).setup().get();
		settle();
		// no fix yet: 附近 does nothing
		a.findViewById(R.id.btn_around).performClick();
		// With no fix, the tap starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		BaiduMap map = open(a, 41.7, 123.4);
		assertFalse(a.mLocClient.isStarted());
		assertEquals(R.drawable.ic_map_people, iconAt(map, 41.71, 123.41));
		// After the map moves to (0, 0), the locate button must bring the centre back to the fix.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(0, 0)));
		a.findViewById(R.id.btn_loc).performClick();
		assertEquals(41.7, map.getCenter().latitude, 0);
		a.findViewById(R.id.btn_around).performClick();
		// The nearby list receives the fix as lat and lng extras.
		assertNext(a, AroundPassengerListActivity.class, "lat", 41.7);
		a.findViewById(R.id.btn_add).performClick();
		assertNext(a, LicenceActivity.class, "cls", SFCarAddActivity.class);
	}

	@Test
	public void passengerMapMarksNearbyDriversOnlyAndOpensListAndForm() throws Exception {
		ServerAPI.getInstance().addSFCar(0, "司机", "13900000000", "2030-01-01 08:00:00", "车", "辽A1", 3, "红", "",
				"[{address:甲,latitude:42.71,longitude:124.41},{address:乙,latitude:42,longitude:124}]");
		// A passenger near the fix as well, which the passenger map must not mark, so iconAt gives
		// 0 there.
		ServerAPI.getInstance().addDBCar(0, "乘客", "13900000000", 1, "2030-01-01 08:00:00", "甲", 42.72, 124.42, "乙", 42, 124, "");
		DBCarActivity a = Robolectric.buildActivity(DBCarActivity.class).setup().get();
		// No settle after setup here; open settles once the fix is set.
		BaiduMap map = open(a, 42.7, 124.4);
		assertFalse(a.mLocClient.isStarted());
		assertEquals(R.drawable.ic_map_car, iconAt(map, 42.71, 124.41));
		assertEquals(0, iconAt(map, 42.72, 124.42));
		a.findViewById(R.id.btn_find).performClick();
		assertNext(a, AroundDriverActivity.class, "lng", 124.4);
		a.findViewById(R.id.btn_add).performClick();
		assertNext(a, LicenceActivity.class, "cls", DBCarAddActivity.class);
	}
}
