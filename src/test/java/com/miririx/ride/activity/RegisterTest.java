/*
 * Runs registration from the login screen through the licence screen into RegisterActivity, and
 * checks the server's users and captchas that the test base exposes. open() covers the agreement
 * gate, and submit() fills name, mobile and code and presses submit. The captcha to type is found
 * by snapshotting the captcha keys before the screen asks for one and passing that snapshot to
 * LoginTest.fetched.
 */
package com.miririx.ride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.RideTestBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends RideTestBase {

	private void submit(RegisterActivity activity, String name, String mobile, String code) {
		((EditText) activity.findViewById(R.id.txt_name)).setText(name);
		((EditText) activity.findViewById(R.id.txt_mobile)).setText(mobile);
		((EditText) activity.findViewById(R.id.txt_code)).setText(code);
		// settle() lets the submit request and its reply run before the toast is read.
		activity.findViewById(R.id.btn_submit).performClick();
		settle();
	}

	private RegisterActivity open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		login.findViewById(R.id.btn_register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The login screen sends the target class in "cls", so the licence screen knows which
		// activity follows agreement.
		assertEquals(RegisterActivity.class, intent.getSerializableExtra("cls"));
		LicenceActivity licence = Robolectric.buildActivity(LicenceActivity.class, intent).setup().get();
		CheckBox agree = licence.findViewById(R.id.cb_agree);
		// The box starts ticked: this click clears it, so pressing agree is refused with a toast
		// and no next screen.
		agree.performClick();
		licence.findViewById(R.id.btn_agree).performClick();
		assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(licence).getNextStartedActivity());
		agree.performClick();
		licence.findViewById(R.id.btn_agree).performClick();
		// Once agreed, the licence screen finishes and starts RegisterActivity.
		assertTrue(licence.isFinishing());
		intent = shadowOf(licence).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	@Test
	public void registerThroughAgreementKeepsNewUser() throws Exception {
		// A fresh 11-digit number each run keeps it unregistered: a remainder of 42 gives
		// 15800000042.
		String mobile = String.format("158%08d", System.nanoTime() % 100000000);
		RegisterActivity activity = open();
		// The snapshot is taken before settle(), so the captcha requested by the newly opened
		// screen is the one not yet seen.
		Set<String> seen = new HashSet<>(server.captchas.keySet());
		settle();
		submit(activity, "新用户", mobile, server.captchas.get(LoginTest.fetched(seen)));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The stored user is found by the id saved in the app context, used as a 1-based list
		// position.
		JSONObject user = server.users.get(RideAppContext.getInstance(app).getUserId() - 1);
		assertEquals(mobile, user.getString("userName"));
		assertEquals("新用户", user.getString("name"));

		int users = server.users.size();
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		settle();
		// The same mobile under another name is refused, and the user count stays the same.
		submit(activity, "别人", mobile, server.captchas.get(LoginTest.fetched(seen)));
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertEquals(users, server.users.size());
	}

	@Test
	public void formChecksSendNothing() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		settle();
		// A copy of the captchas shows that no invalid submit asks for a new code.
		HashMap<String, String> captchas = new HashMap<>(server.captchas);
		int users = server.users.size();
		// The first case's single space still counts as an empty name.
		String[][] cases = { { " ", "13800000000", "1234", "请输入您的名字" },
				{ "名", "", "1234", "请输入手机号码" }, { "名", "12345", "1234", "请输入正确的手机号码" },
				{ "名", "13800000000", "", "请输入验证码" } };
		for (String[] c : cases) {
			submit(activity, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertEquals(captchas, server.captchas);
			assertEquals(users, server.users.size());
		}
	}
}
