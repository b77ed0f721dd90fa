/*
 * Tests the ride-offer form (SFCarAddActivity) and the ride-request form (DBCarAddActivity) under
 * Robolectric, against the server lists that the test base exposes. Fields are filled through the
 * widgets themselves, the form is sent, and the toast, the next activity and the stored ride are
 * checked. pickTime and fillHere fill the form. publish presses send, follows the started activity
 * and finds the stored ride by the id of the bean passed as "info". checkInOrder walks the
 * validation toasts and sends nothing. settle() follows the clicks whose effects are read next, so
 * work those clicks posted has run before the assertions.
 */
package com.miririx.ride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miririx.ride.R;
import com.miririx.ride.RideTestBase;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.bean.DBCar;
import com.miririx.ride.bean.SFCar;
import com.miririx.ride.bean.User;
import com.privitra.demo.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishTest extends RideTestBase {

	/**
	 * Every field read here is a TextView or a subclass such as EditText or AutoCompleteTextView,
	 * so one cast serves both forms.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Picks next year's 03-05 08:30 in the DateTimeDialog that the view opens; checks the label. */
	private String pickTime(Activity a, int id) {
		// The click opens the date-time dialog; the latest dialog is assumed to be that one.
		a.findViewById(id).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view holds the wheels as direct children, read in order as year,
		// month, day, hour and minute.
		ViewGroup wheels = (ViewGroup) shadowOf(d).getView();
		// The expected label shows how these indexes map: year index 1 gives next year, month 2
		// gives 03, day 4 gives 05, hour 8 gives 08 and minute 30 gives 30. So the wheels start at
		// the current year, 1, 1, 0 and 0.
		int[] items = { 1, 2, 4, 8, 30 };
		for (int i = 0; i < items.length; i++) {
			((WheelView) wheels.getChildAt(i)).setCurrentItem(items[i]);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		String time = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-03-05 08:30";
		// Both forms show the chosen time in txt_start_time, whichever view opened the dialog.
		assertEquals(time, text(a, R.id.txt_start_time));
		// The server keeps times with seconds, in the "2030-01-02 08:00:00" shape, so ":00" is
		// appended for comparing with the stored ride.
		return time + ":00";
	}

	/** Taps the view with the device at the address, which then fills the field. */
	private void fillHere(Activity a, int id, int field, String address) {
		// The faked device fix must be in place before the tap, because the tap is what fills the
		// field from the device's address.
		setLocation(39.9, 116.4, "北京市", address);
		a.findViewById(id).performClick();
		settle();
		assertEquals(address, text(a, field));
	}

	/**
	 * Sends the form, checks the first ride of the matching list that opens (unless null) and returns
	 * what the server holds for the ride handed on as "info".
	 */
	private JSONObject publish(Activity a, Class<? extends Activity> next, List<JSONObject> rides, User user,
			String firstMatch) throws Exception {
		a.findViewById(R.id.btn_add).performClick();
		settle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Publishing must start the matching list at once; a null intent here would fail on the
		// next line.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		if (firstMatch != null) {
			// The list activity is built with the same intent, so it receives the same extras as
			// the real start would.
			XListView list = Robolectric.buildActivity(next, intent).setup().get().findViewById(R.id.listView);
			settle();
			// Position 0 of an XListView's adapter is its pull-to-refresh header, so position 1 is
			// the first matching ride.
			assertEquals(firstMatch, ((TextView) list.getAdapter().getView(1, null, list)
					.findViewById(R.id.txt_name)).getText().toString());
		}
		Object info = intent.getSerializableExtra("info");
		// Ids are 1-based positions in the server list, so id 3 reads rides.get(2). The offer form
		// passes an SFCar and the request form a DBCar.
		JSONObject ride = rides.get((info instanceof SFCar ? ((SFCar) info).getId() : ((DBCar) info).getId()) - 1);
		assertEquals(user.getId(), ride.getInt("userId"));
		return ride;
	}

	@Test
	public void offerFormPublishesTimeAndRouteWithWaypoints() throws Exception {
		User user = login("司机甲");
		SFCarAddActivity a = Robolectric.buildActivity(SFCarAddActivity.class).setup().get();
		// The logged-in user's name and user name prefill the contact and mobile fields.
		assertEquals("司机甲", text(a, R.id.txt_contact));
		assertEquals(user.getUserName(), text(a, R.id.txt_mobile));
		String time = pickTime(a, R.id.layout_start_time);
		fillHere(a, R.id.txt_start, R.id.txt_start, "上海虹桥站");
		fillHere(a, R.id.txt_end, R.id.txt_end, "浦东国际机场");
		// Each waypoint goes through its own text dialog and is confirmed with the positive
		// button.
		for (String w : new String[] { "中关村", "陆家嘴" }) {
			a.findViewById(R.id.btn_add_tip).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText(w);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		settle();
		ListView pass = a.findViewById(R.id.layout_pass);
		assertEquals(2, pass.getChildCount());
		// Deleting the first row removes 中关村, so only 陆家嘴 stays between start and end.
		pass.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		set(a, R.id.txt_car_type, "轿车");
		set(a, R.id.txt_car_num, "京A12345");
		set(a, R.id.txt_car_color, "白");
		// A passenger ride from 虹桥 to 浦东 is seeded so that the list opened after publishing has a
		// matching first entry.
		ServerAPI.getInstance().addDBCar(0, "同路乘客", "13900000000", 1, "2030-01-02 08:00:00", "虹桥", 31.19, 121.32,
				"浦东", 31.14, 121.81, "");
		JSONObject offer = publish(a, AroundDBCarListActivity.class, server.drivers, user, "同路乘客");
		assertEquals(time, offer.getString("startTime"));
		// the server places each address, so the route runs through the three places
		JSONArray paths = offer.getJSONArray("paths");
		String route = "";
		for (int i = 0; i < paths.length(); i++) {
			JSONObject p = paths.getJSONObject(i);
			// Locale.US keeps a dot as the decimal separator, and %.2f rounds each coordinate to
			// two places.
			route += String.format(Locale.US, "%s %.2f,%.2f;", p.getString("address"), p.getDouble("latitude"),
					p.getDouble("longitude"));
		}
		// The order is start, the remaining waypoint, then end, each with the coordinates the
		// server assigned.
		assertEquals("上海虹桥站 31.19,121.32;陆家嘴 31.24,121.50;浦东国际机场 31.14,121.81;", route);
	}

	@Test
	public void requestFormSuggestsPlacesAndPublishes() throws Exception {
		User user = login("乘客甲");
		// A stored location in 广州市 is set before the form opens, so the form starts with that city
		// on record.
		SharedPreferenceAPI.getInstance(app).saveLocation(23.12, 113.36, "广州市");
		DBCarAddActivity a = Robolectric.buildActivity(DBCarAddActivity.class).setup().get();
		assertEquals("乘客甲", text(a, R.id.txt_contact));
		assertEquals(user.getUserName(), text(a, R.id.txt_mobile));
		// Typing 广州 into each field must offer both stations among its suggestions. On failure,
		// items.toString() lists what was offered.
		for (int id : new int[] { R.id.txt_start, R.id.txt_end }) {
			AutoCompleteTextView field = a.findViewById(id);
			field.setText("广州");
			settle();
			ListAdapter adapter = field.getAdapter();
			List<Object> items = new ArrayList<>();
			for (int i = 0; i < adapter.getCount(); i++) {
				items.add(adapter.getItem(i));
			}
			assertTrue(items.toString(), items.containsAll(Arrays.asList("广州站", "广州南站")));
		}
		String time = pickTime(a, R.id.txt_ok);
		// On this form the tapped views differ from the fields: txt_from fills txt_start and
		// txt_tos fills txt_end.
		fillHere(a, R.id.txt_from, R.id.txt_start, "广州市天河区体育西路");
		fillHere(a, R.id.txt_tos, R.id.txt_end, "广州市天河区体育西路");
		AutoCompleteTextView end = a.findViewById(R.id.txt_end);
		// Retyping the end and taking the first suggestion replaces the device address. The final
		// check expects that suggestion to be 白云国际机场 at 23.39,113.30.
		end.setText("白云");
		settle();
		end.setText((CharSequence) end.getAdapter().getItem(0));
		// A driver ride through 天河 and 白云 is seeded so the list opened after publishing shows it
		// first.
		ServerAPI.getInstance().addSFCar(0, "同路司机", "13900000000", "2030-01-02 08:00:00", "轿车", "粤A1", 3, "白", "",
				"[{\"address\":\"天河\",\"latitude\":23.12,\"longitude\":113.36},"
						+ "{\"address\":\"白云\",\"latitude\":23.39,\"longitude\":113.30}]");
		JSONObject request = publish(a, AroundSFCarListActivity.class, server.passengers, user, "同路司机");
		assertEquals(time, request.getString("startTime"));
		// The start keeps the device address with 23.12,113.36, and the end carries the chosen
		// suggestion's place.
		assertEquals("广州市天河区体育西路 23.12,113.36-白云国际机场 23.39,113.30", String.format(Locale.US,
				"%s %.2f,%.2f-%s %.2f,%.2f", request.getString("froms"), request.getDouble("flatitude"),
				request.getDouble("flongitude"), request.getString("tos"), request.getDouble("tlatitude"),
				request.getDouble("tlongitude")));
	}

	@Test
	public void anAddressWithNoKnownPlaceStillPublishesAtZero() throws Exception {
		User user = login("乘客乙");
		DBCarAddActivity a = Robolectric.buildActivity(DBCarAddActivity.class).setup().get();
		set(a, R.id.txt_start, "无名小区");
		set(a, R.id.txt_end, "白云国际机场");
		// A null match skips the list check, since no seeded ride fits this route.
		JSONObject request = publish(a, AroundSFCarListActivity.class, server.passengers, user, null);
		// An unmatched start is stored as 0,0; the sum is compared with no tolerance.
		assertEquals(0, request.getDouble("flatitude") + request.getDouble("flongitude"), 0);
		// The airport is still placed, to within 0.01 of 23.39.
		assertEquals(23.39, request.getDouble("tlatitude"), .01);
	}

	/** Fixes the form's mistakes one by one: each check in turn gives its message; nothing is sent. */
	private void checkInOrder(Class<? extends Activity> cls, List<JSONObject> rides, Object... steps) {
		// Steps come in triples of expected toast, field id and value to type. The last toast
		// stands alone, with no fix after it.
		Activity a = Robolectric.buildActivity(cls).setup().get();
		int before = rides.size();
		set(a, R.id.txt_people_cnt, "0");
		for (int i = 0; i < steps.length; i += 3) {
			a.findViewById(R.id.btn_add).performClick();
			assertEquals(steps[i], ShadowToast.getTextOfLatestToast());
			// This guard lets the last expected message be checked without a field to fix after
			// it.
			if (i + 1 < steps.length) {
				set(a, (Integer) steps[i + 1], (String) steps[i + 2]);
			}
		}
		settle();
		// Neither the ride list nor the started activities may change, since each press stopped at
		// a check.
		assertEquals(before, rides.size());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void formsCheckTheirFieldsInOrder() {
		// 12345678901 passes the empty check but fails the phone-number check, and 13912345678
		// then passes. The offer form also checks car type, plate and colour before seats.
		checkInOrder(SFCarAddActivity.class, server.drivers,
				"请输入出发地", R.id.txt_start, "甲",
				"请输入目的地", R.id.txt_end, "乙",
				"请输入联系人", R.id.txt_contact, "丙",
				"请输入联系方式", R.id.txt_mobile, "12345678901",
				"请输入正确的手机号", R.id.txt_mobile, "13912345678",
				"请输入您的车型", R.id.txt_car_type, "轿车",
				"请输入您的车牌号", R.id.txt_car_num, "京A1",
				"请输入您车的颜色", R.id.txt_car_color, "白",
				"请输入可乘坐人数");
		checkInOrder(DBCarAddActivity.class, server.passengers,
				"请输入出发地", R.id.txt_start, "甲",
				"请输入目的地", R.id.txt_end, "乙",
				"请输入联系人", R.id.txt_contact, "丙",
				"请输入联系方式", R.id.txt_mobile, "12345678901",
				"请输入正确的手机号", R.id.txt_mobile, "13912345678",
				"请输入人数");
	}
}
