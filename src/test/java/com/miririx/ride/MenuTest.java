/*
 * Drives MainActivity's header and side menu against the server that RideTestBase sets up. Each
 * test logs a user in through the base class, builds the screen with start, and taps views through
 * click. The tests check the header's greeting and ride counts, the version dialog and its
 * download intent, the share chooser, and logout clearing the stored user. The activity field is
 * set only by start, so click and text must be called after it.
 */
package com.miririx.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.miririx.ride.activity.LoginActivity;
import com.miririx.ride.activity.MainActivity;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends RideTestBase {
	/**
	 * Set only by start; click and text dereference it, so calling them before start throws a
	 * NullPointerException.
	 */
	private MainActivity activity;

	/**
	 * Settles after the tap, so any request the tap sends has answered and its UI update has run
	 * before the caller asserts.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	private void start() {
		// setup() creates, starts and resumes the activity; settle then lets the requests it makes
		// on startup finish before the header is read.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void headerGreetsUserWithRideCountsFromServer() throws Exception {
		int uid = login("王五").getId();
		// One offer and no request is added for this user, so the header should read 1 and 0.
		ServerAPI.getInstance().addSFCar(uid, "王五", "13900000000", "2030-01-01 08:00:00", "轿车", "沪A1", 3, "白", "",
				"[{\"address\":\"甲\",\"latitude\":1,\"longitude\":1},{\"address\":\"乙\",\"latitude\":2,\"longitude\":2}]");
		start();
		assertEquals("王五,欢迎您!", text(R.id.txt_username));
		assertEquals("1", text(R.id.txt_sfcar_num));
		assertEquals("0", text(R.id.txt_dbcar_num));
	}

	@Test
	public void versionCheckOffersNewerDownloadElseSaysLatest() throws Exception {
		login("赵六");
		start();
		click(R.id.menu_version);
		// The version check's reply opens a dialog whose message carries the server's versionName.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本：" + server.versionName, shadowOf(dialog).getMessage().toString());
		// Accepting must start a VIEW intent on the download URL, with the server's {base}
		// placeholder replaced by its base URL.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.downloadUrl.replace("{base}", server.baseUrl()), view.getDataString());
		int latest = server.versionCode;
		// A versionCode of 1 makes the installed app count as current, so only a toast appears;
		// finally restores it because server is static and later tests share it.
		server.versionCode = 1;
		try {
			click(R.id.menu_version);
			assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		} finally {
			server.versionCode = latest;
		}
	}

	@Test
	public void shareOpensChooserWithTitleTextAndLink() throws Exception {
		login("钱七");
		start();
		click(R.id.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("顺风车分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("顺风车，一种全新的出行方式，从此再也不用担心我的出行啦。 http://203.0.113.10/",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void logoutClosesMenuAndForgetsUser() throws Exception {
		login("孙八");
		start();
		// The menu is opened first so logout is tapped from an open menu, which must then be
		// closed.
		click(R.id.btn_menu);
		click(R.id.menu_logout);
		assertFalse(activity.isMenuShowing());
		assertNull(SharedPreferenceAPI.getInstance(app).getUser());
		// With no stored user, the menu button must lead to LoginActivity instead.
		click(R.id.btn_menu);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
