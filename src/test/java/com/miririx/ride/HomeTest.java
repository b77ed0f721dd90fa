/*
 * Robolectric tests of MainActivity's home screen: the first location fix on the map, the ad
 * banner and the side menu. Each test gets a screen from start(), which brings the activity up and
 * then calls settle(). Test data is set up through login and ServerAPI calls. Results are read
 * from the views, Robolectric shadows and SharedPreferenceAPI.
 */
package com.miririx.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.miririx.ride.activity.AdDetailActivity;
import com.miririx.ride.activity.LoginActivity;
import com.miririx.ride.activity.MainActivity;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends RideTestBase {

	private MainActivity start() {
		// setup() runs create, start, post-create, resume and visible, so the fragments are
		// attached before settle().
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	@Test
	public void firstFixCentresSavesAndShowsNearbyRides() throws Exception {
		// login returns the user, whose id owns the two rides added next.
		int uid = login("司机").getId();
		ServerAPI api = ServerAPI.getInstance();
		// The offer's route has two places; its first place (45.61, 126.61) is where the car
		// marker is expected.
		api.addSFCar(uid, "司机", "13900000000", "2030-01-01 08:00:00", "轿车", "沪A1", 3, "白", "",
				"[{\"address\":\"甲\",\"latitude\":45.61,\"longitude\":126.61},{\"address\":\"乙\",\"latitude\":45.7,\"longitude\":126.7}]");
		// The request starts at (45.62, 126.62), where the people marker is expected.
		api.addDBCar(uid, "乘客", "13900000000", 1, "2030-01-01 08:00:00", "丙", 45.62, 126.62, "丁", 45.8, 126.8, "");
		// The location is set before start(), so it is in place when the screen begins locating.
		setLocation(45.6, 126.6, "哈尔滨", "中央大街");
		BaiduMap map = ((MapView) start().findViewById(R.id.bmapView)).getMap();
		// The map is expected to centre on the fix, to within 1e-9 degrees.
		assertEquals(45.6, map.getCenter().latitude, 1e-9);
		assertEquals(126.6, map.getCenter().longitude, 1e-9);
		SharedPreferenceAPI prefs = SharedPreferenceAPI.getInstance(app);
		assertEquals("哈尔滨", prefs.getCity());
		assertEquals(45.6, prefs.getLatitude(), 1e-9);
		List<String> markers = new ArrayList<>();
		for (OverlayOptions o : map.getOverlays()) {
			MarkerOptions m = (MarkerOptions) o;
			// Each marker becomes the key "icon resource id@lat,lng", so the checks below test
			// icon and position together. The cast expects every overlay to be a MarkerOptions.
			markers.add(m.getIcon().getResourceId() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
		}
		assertTrue(markers.contains(R.drawable.ic_map_car + "@45.61,126.61"));
		assertTrue(markers.contains(R.drawable.ic_map_people + "@45.62,126.62"));
	}

	@Test
	public void bannerAdvancesOpensLinkedAdsAndStaysClosed() {
		MainActivity activity = start();
		ViewPager pager = activity.findViewById(R.id.view_pager);
		// Three ads are expected, with the pager starting on the first.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two seconds of main-looper time, the pager is expected on page 1.
		assertEquals(1, pager.getCurrentItem());
		// every page is laid out now; only the two ads with a link open their page
		Set<String> opened = new HashSet<>();
		// getNextStartedActivity returns and removes the next started Intent, or null. So a click
		// on an ad without a link adds nothing.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				// Builds the started AdDetailActivity from that Intent and collects the URL its
				// WebView last loaded.
				AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
				opened.add(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
			}
		}
		assertEquals(3, pager.getChildCount());
		// The two opened pages are news/detail on the server's base URL, with ids 1 and 2.
		assertEquals(Set.of(server.baseUrl() + "news/detail?id=1", server.baseUrl() + "news/detail?id=2"), opened);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Four more seconds are expected to give two more steps, 1 to 2 and then back to 0.
		assertEquals(0, pager.getCurrentItem());

		activity.findViewById(R.id.btn_close).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.layout_banner).getVisibility());
		// A fresh MainActivity also hides the banner, so closing it outlasts the screen.
		assertEquals(View.GONE, start().findViewById(R.id.layout_banner).getVisibility());

		// a closed screen stops its banner, and ads that come after it are not shown
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		ActivityController<MainActivity> late = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager shownPager = shown.get().findViewById(R.id.view_pager);
		ViewPager latePager = late.get().findViewById(R.id.view_pager);
		shown.destroy();
		late.destroy();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The destroyed screen's banner has not moved after two seconds.
		assertEquals(0, shownPager.getCurrentItem());
		// Ads that arrive after destroy never get an adapter.
		assertNull(latePager.getAdapter());
	}

	@Test
	public void menuButtonAsksForLoginThenTogglesAndSwipes() throws Exception {
		MainActivity activity = start();
		// Before login, sliding is off, so even a 200-pixel rightward swipe leaves the menu
		// closed.
		swipe(activity, R.id.sf_car, 200);
		assertFalse(activity.isMenuShowing());
		// For a logged-out user, the menu button starts LoginActivity instead of toggling.
		activity.findViewById(R.id.btn_menu).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		login("乘客");
		// after a restart the saved user can swipe at once
		MainActivity restarted = start();
		swipe(restarted, R.id.sf_car, 200);
		assertTrue(restarted.isMenuShowing());
		// On the first screen, the menu button now toggles the menu directly.
		activity.findViewById(R.id.btn_menu).performClick();
		assertTrue(activity.isMenuShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_frame).getVisibility());
		activity.findViewById(R.id.btn_menu).performClick();
		assertFalse(activity.isMenuShowing());
		swipe(activity, R.id.sf_car, 200);
		assertTrue(activity.isMenuShowing());
		swipe(activity, R.id.sf_car, -200);
		assertFalse(activity.isMenuShowing());
		// a swipe that moves the menu is no tap on the button under it
		settle();
		// No click reached the view under the finger, so no activity was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// backward, short, or over an ignored view: no move
		swipe(activity, R.id.sf_car, -200);
		// With the menu closed, 90 pixels stays under the 100-pixel threshold.
		swipe(activity, R.id.sf_car, 90);
		// Swipes that start on the pager, the map or the menu button are expected to be ignored.
		for (int id : new int[] { R.id.view_pager, R.id.bmapView, R.id.btn_menu }) {
			swipe(activity, id, 200);
		}
		assertFalse(activity.isMenuShowing());
	}

	/** A swipe by dx pixels starting in the middle of the given view. */
	private void swipe(MainActivity activity, int id, float dx) {
		// The swipe starts at the centre of the view's visible rectangle, so the view has to be on
		// screen.
		Rect r = new Rect();
		activity.findViewById(id).getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		// Both events go through dispatchTouchEvent, so they pass MainActivity's swipe check
		// first; only x differs between the down and the up.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, r.centerX() + dx, r.centerY(), 0));
	}
}
