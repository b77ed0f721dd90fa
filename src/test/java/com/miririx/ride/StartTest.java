/*
 * Builds and resumes MainActivity with no login and no location fix, then settles. It checks that
 * the map SDK has a context, and that the map view, banner, menu button and both ride buttons are
 * visible. It also checks that the header's username view exists and the menu starts closed. The
 * first service the activity starts must be LocService.
 */
package com.miririx.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.miririx.ride.activity.MainActivity;
import com.miririx.ride.service.LocService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends RideTestBase {

	@Test
	public void launcherShowsHomeWithClosedMenuAndStartsLocService() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertNotNull(SDKInitializer.getContext());
		assertTrue(activity.findViewById(R.id.bmapView) instanceof MapView);
		for (int id : new int[] { R.id.layout_banner, R.id.btn_menu, R.id.sf_car, R.id.db_car }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertNotNull(activity.findViewById(R.id.txt_username));
		assertFalse(activity.isMenuShowing());
		assertEquals(LocService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
