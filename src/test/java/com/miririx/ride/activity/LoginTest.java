/*
 * Drives LoginActivity against the server's captcha store, which the tests read directly. fetched
 * finds which captcha id the screen took since the last look, so the test can read its answer. A
 * wrong answer must remove that captcha and fetch another. A right one must finish the screen and
 * keep the user across a restart. Form checks must refuse bad input without touching the store.
 */
package com.miririx.ride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.RideTestBase;
import com.miririx.ride.bean.User;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends RideTestBase {

	/** The one captcha fetched since seen was taken; seen then holds it too. */
	static String fetched(Set<String> seen) {
		// Only ids added since the last call remain; anything but exactly one new id fails, and
		// seen grows so the next call sees only later ids.
		Set<String> ids = new HashSet<>(server.captchas.keySet());
		ids.removeAll(seen);
		assertEquals(1, ids.size());
		seen.addAll(ids);
		return ids.iterator().next();
	}

	private void submit(LoginActivity activity, String mobile, String code) {
		((EditText) activity.findViewById(R.id.txt_mobile)).setText(mobile);
		((EditText) activity.findViewById(R.id.txt_code)).setText(code);
		activity.findViewById(R.id.btn_submit).performClick();
		settle();
	}

	@Test
	public void loginWithCaptchaKeepsUserAndPrefillsMobile() throws Exception {
		User user = login("登录者");
		// Clearing the sfcar preferences and then the singletons gives a start with no saved user
		// or mobile, so the mobile field opens empty.
		app.getSharedPreferences("sfcar", 0).edit().clear().commit();
		setUpRide(); // a restart
		Set<String> seen = new HashSet<>(server.captchas.keySet());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		fetched(seen);
		ImageView pic = activity.findViewById(R.id.img_code_pic);
		// The image loads on its own thread, so this polls up to 200 times at 20 ms, about 4
		// seconds, idling the main looper in between.
		for (int i = 0; i < 200 && pic.getDrawable() == null; i++) {
			Thread.sleep(20); // the image thread
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(pic.getDrawable());
		assertEquals("", ((EditText) activity.findViewById(R.id.txt_mobile)).getText().toString());

		pic.performClick();
		settle();
		String second = fetched(seen);
		// Appending a digit makes the answer differ from the stored one.
		submit(activity, user.getUserName(), server.captchas.get(second) + "0");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(server.captchas.containsKey(second));
		String third = fetched(seen);

		submit(activity, user.getUserName(), server.captchas.get(third));
		assertTrue(activity.isFinishing());
		// Clearing the singletons again means the user id must come back from storage, not from
		// memory.
		setUpRide();
		assertEquals(user.getId(), RideAppContext.getInstance(app).getUserId());

		RideAppContext.getInstance(app).logout();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(user.getUserName(), ((EditText) activity.findViewById(R.id.txt_mobile)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void formChecksSendNothing() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		// A copy taken before the submits; equality after each case shows no captcha was used or
		// fetched.
		HashMap<String, String> captchas = new HashMap<>(server.captchas);
		String[][] cases = { { "", "1234", "请输入手机号码" }, { "12345", "1234", "请输入正确的手机号码" },
				{ "13800000000", " ", "请输入验证码" } };
		for (String[] c : cases) {
			submit(activity, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertEquals(captchas, server.captchas);
		}
		assertFalse(activity.isFinishing());
	}
}
