/*
 * Opens the offer and request detail screens with a ride created on the server and passed as the
 * Serializable extra info. For each screen it checks the fields shown and that the share view
 * opens a chooser. For an offer it also checks the route drawn on the map, and that a screen
 * destroyed before its work completes keeps an empty map.
 */
package com.miririx.ride.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.miririx.ride.R;
import com.miririx.ride.RideTestBase;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.bean.DBCar;
import com.miririx.ride.bean.SFCar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DetailTest extends RideTestBase {

	/**
	 * The cast to Serializable fails with ClassCastException for any info that is not
	 * Serializable.
	 */
	private static <T extends Activity> T open(Class<T> cls, Object info) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("info", (java.io.Serializable) info)).setup().get();
	}

	/** Checks the texts shown, then that the share view opens a chooser with the message. */
	private static void assertShows(Activity a, int shareId, String shareMsg, Object... idsAndTexts) {
		// idsAndTexts alternates a view id and its expected text, so its length must be even; an
		// odd length throws ArrayIndexOutOfBoundsException at i + 1.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			assertEquals(idsAndTexts[i + 1], ((TextView) a.findViewById((Integer) idsAndTexts[i])).getText().toString());
		}
		a.findViewById(shareId).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Only the start of the shared text is compared, so more may follow shareMsg; a text
		// shorter than shareMsg makes substring throw.
		assertEquals(shareMsg, text.substring(0, shareMsg.length()));
	}

	@Test
	public void offerDetailShowsFieldsRouteAndShares() throws Exception {
		// The route JSON has three points with unquoted keys and strings; the returned driver
		// object is the offer as the server stored it.
		SFCar info = new ResponseBean<SFCar>(ServerAPI.getInstance().addSFCar(0, "司机乙", "13912340000",
				"2030-02-03 07:30:00", "越野", "京B2", 4, "黑", "", "[{address:北京站,latitude:39.90,longitude:116.42},"
						+ "{address:中关村,latitude:39.98,longitude:116.31},{address:首都国际机场,latitude:40.08,longitude:116.60}]"))
				.getData(SFCar.class, "driver");
		SFCarDetailActivity a = open(SFCarDetailActivity.class, info);
		settle();
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		List<String> line = new ArrayList<>(), cars = new ArrayList<>();
		// Each polyline point must also carry the car icon, found by exact coordinates through
		// MapTest.iconAt.
		for (OverlayOptions o : map.getOverlays()) {
			if (o instanceof PolylineOptions) {
				for (LatLng p : ((PolylineOptions) o).getPoints()) {
					line.add(p.latitude + "," + p.longitude);
					assertEquals(R.drawable.ic_map_car, MapTest.iconAt(map, p.latitude, p.longitude));
				}
			}
		}
		// Doubles print without trailing zeros, so 39.90 appears as 39.9 and 116.60 as 116.6.
		assertEquals("[39.9,116.42, 39.98,116.31, 40.08,116.6]", line.toString());
		assertShows(a, R.id.iv_header_share, info.shareMsg(), R.id.txt_name, "司机乙", R.id.txt_mobile, "13912340000",
				R.id.txt_car_type, "越野", R.id.txt_car_num, "京B2", R.id.txt_car_color, "黑", R.id.txt_people_cnt, "4人",
				R.id.txt_start_place, "北京站", R.id.txt_end_place, "首都国际机场", R.id.txt_start_time, "2030-02-03 07:30:00");
		// a route that comes after the screen is closed is not drawn
		ActivityController<SFCarDetailActivity> closed = Robolectric.buildActivity(SFCarDetailActivity.class,
				new Intent().putExtra("info", info)).setup().destroy();
		// settle runs only after destroy, so whatever the screen started during setup completes on
		// a destroyed activity, whose map must keep no overlays.
		settle();
		assertEquals(0, ((MapView) closed.get().findViewById(R.id.bmapView)).getMap().getOverlays().size());
	}

	@Test
	public void requestDetailShowsFieldsAndShares() throws Exception {
		DBCar info = new ResponseBean<DBCar>(ServerAPI.getInstance().addDBCar(0, "乘客乙", "13912340001", 2,
				"2030-02-04 09:00:00", "北京南站", 39.86, 116.38, "清华大学", 40.0, 116.33, "带行李"))
				.getData(DBCar.class, "passenger");
		// No settle before the checks, so the fields must be filled from the extra during setup.
		DBCarDetailActivity a = open(DBCarDetailActivity.class, info);
		assertShows(a, R.id.iv_header_share, info.shareMsg(), R.id.txt_name, "乘客乙", R.id.txt_mobile, "13912340001",
				R.id.txt_start_time, "2030-02-04 09:00:00", R.id.txt_start, "北京南站", R.id.txt_end, "清华大学",
				R.id.txt_comment, "带行李");
	}
}
