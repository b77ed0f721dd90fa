package com.miririx.ride;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.bean.User;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

/**
 * Runs the app as a user does: against the stand-in server on 127.0.0.1, with the location set in
 * Android's location service. The server is started once per sandbox, before ServerAPI reads its
 * address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideTestBase.CityGeocoder.class)
public abstract class RideTestBase {
	protected static StandInServer server;
	protected Application app;
	private PausedExecutorService executor;

	@Before
	public void setUpRide() throws Exception {
		// A ride.api.url given on the command line (the README's start command) is used as it is.
		if (server == null && (System.getProperty("ride.api.url") == null || Boolean.getBoolean("ride.standin"))) {
			server = StandInServer.start(0);
			System.setProperty("ride.api.url", server.baseUrl());
			System.setProperty("ride.standin", "true");
		}
		for (Class<?> cls : new Class<?>[] { RideAppContext.class, SharedPreferenceAPI.class }) {
			java.lang.reflect.Field field = cls.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		CityGeocoder.address = null;
	}

	/** Sets the device's last known GPS fix, and the city and address the geocoder gives for it. */
	protected void setLocation(double latitude, double longitude, String city, String addressLine) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setAddressLine(0, addressLine);
		CityGeocoder.address = address;
	}

	private static int mobiles;

	/** Registers a new user on the server and keeps it as LoginActivity does after a login. */
	protected User login(String name) throws Exception {
		String mobile = String.format("139%08d", ++mobiles);
		String captchaId = "t" + System.nanoTime();
		server.captchas.put(captchaId, "1234");
		String json = com.miririx.ride.api.ServerAPI.getInstance().register("1234", captchaId, mobile, name);
		User user = new com.miririx.ride.api.ResponseBean<User>(json).getData(User.class, "user");
		RideAppContext.getInstance(app).setUser(user);
		SharedPreferenceAPI.getInstance(app).saveNameAndMobile(user.getName(), user.getUserName());
		return user;
	}

	/** Runs the app's background requests and the main looper until nothing is left to do. */
	protected void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (executor.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	/** The device's geocoder, answering the address that setLocation gave. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		static Address address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
		}
	}
}
