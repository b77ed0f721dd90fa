/*
 * Exercises the XListView list screens against rides created on the server through ServerAPI. The
 * screens cover notices, the user's own offers and requests, nearby drivers and passengers, and
 * rides matching a given offer or request. Helpers give each ride a unique name so searches and
 * assertions can single it out. start opens a screen and row reads a row by position. click taps a
 * row and returns the detail intent. The tests check nearest-first order, search, 20-row paging,
 * and the empty and failed-network views.
 */
package com.miririx.ride.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.miririx.ride.R;
import com.miririx.ride.RideTestBase;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.bean.DBCar;
import com.miririx.ride.bean.SFCar;

import java.io.Serializable;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

public class ListsTest extends RideTestBase {
	/**
	 * Shared by all tests in the class and only incremented, so each ride created while the class
	 * is loaded gets a new suffix.
	 */
	private static int names;

	@Test
	public void noticeRowOpensItsPageInWebView() {
		Activity a = start(MessageListActivity.class, new Intent());
		assertEquals("顺风车平台正式上线", text(row(a, 1), R.id.txt_title));
		Intent i = click(a, 1);
		assertEquals(MessageDetailActivity.class.getName(), i.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(MessageDetailActivity.class, i).setup().get();
		// The detail screen must load the notice's page from the server's base URL with id 1.
		assertEquals(server.baseUrl() + "news/detail?id=1",
				shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void myOffersListOnlyMineAndOpenTheOffer() throws Exception {
		int me = login("t3").getId();
		SFCar o = offer(me, 30, 120);
		// An offer owned by user -1 must not be listed, so the list holds only the logged-in
		// user's row.
		offer(-1, 30, 120);
		assertOnlyRowOpens(start(MySFCarListActivity.class, new Intent()), o.getName(), SFCarDetailActivity.class,
				o.getId());
	}

	@Test
	public void myRequestsListOnlyMineAndOpenTheRequest() throws Exception {
		int me = login("t3").getId();
		DBCar r = request(me, 30, 120);
		request(-1, 30, 120);
		assertOnlyRowOpens(start(MyDBCarListActivity.class, new Intent()), r.getName(), DBCarDetailActivity.class,
				r.getId());
	}

	@Test
	public void nearbyPassengersNearestFirstAndSearched() throws Exception {
		DBCar r = request(0, -41.1, 171.1);
		// The second ride at (0, 0) is far from the fix, so the ride at the fix must be row 1.
		request(0, 0, 0);
		Activity a = start(AroundPassengerListActivity.class,
				new Intent().putExtra("lat", -41.1).putExtra("lng", 171.1));
		assertEquals(r.getName(), text(row(a, 1), R.id.txt_name));
		search(a, r.getName());
		assertOnlyRowOpens(a, r.getName(), DBCarDetailActivity.class, r.getId());
		assertSearchLoadsMore(a, false);
	}

	@Test
	public void nearbyDriversNearestFirstAndSearched() throws Exception {
		SFCar o = offer(0, -42.2, 172.2);
		offer(0, 0, 0);
		Activity a = start(AroundDriverActivity.class, new Intent().putExtra("lat", -42.2).putExtra("lng", 172.2));
		assertEquals(o.getName(), text(row(a, 1), R.id.txt_name));
		search(a, o.getName());
		assertOnlyRowOpens(a, o.getName(), SFCarDetailActivity.class, o.getId());
		assertSearchLoadsMore(a, true);
	}

	@Test
	public void passengersOnMyOfferRouteWithOfferHeader() throws Exception {
		SFCar o = offer(0, -43.3, 173.3);
		DBCar r = request(0, -43.3, 173.3);
		request(0, 0, 0);
		// The list is keyed by the offer passed as info; its start place fills the header, and
		// tapping the header opens the offer itself.
		Activity a = start(AroundDBCarListActivity.class, new Intent().putExtra("info", o));
		assertEquals(r.getName(), text(row(a, 1), R.id.txt_name));
		assertEquals(o.getFroms(), text(a.getWindow().getDecorView(), R.id.txt_start_place));
		a.findViewById(R.id.layout_sfcar).performClick();
		assertOpens(shadowOf(a).getNextStartedActivity(), SFCarDetailActivity.class, o.getId());
		search(a, r.getName());
		assertOnlyRowOpens(a, r.getName(), DBCarDetailActivity.class, r.getId());
		assertSearchLoadsMore(a, false);
	}

	@Test
	public void driversOnMyRequestRouteWithRequestHeader() throws Exception {
		DBCar r = request(0, -44.4, 174.4);
		SFCar o = offer(0, -44.4, 174.4);
		offer(0, 0, 0);
		Activity a = start(AroundSFCarListActivity.class, new Intent().putExtra("info", r));
		assertEquals(o.getName(), text(row(a, 1), R.id.txt_name));
		assertEquals(r.getFroms(), text(a.getWindow().getDecorView(), R.id.txt_start_place));
		a.findViewById(R.id.txt_dbcar_sign).performClick();
		assertOpens(shadowOf(a).getNextStartedActivity(), DBCarDetailActivity.class, r.getId());
		search(a, o.getName());
		assertOnlyRowOpens(a, o.getName(), SFCarDetailActivity.class, o.getId());
		assertSearchLoadsMore(a, true);
	}

	@Test
	public void pagingFollowsTotalRowAndFailuresShowOnTheLoadingView() throws Exception {
		int me = login("t3").getId();
		// Of the user's 21 offers, page one shows 20 and this first-created one is expected as row
		// 21 after onLoadMore.
		String first = offer(me, 30, 120).getName();
		for (int i = 0; i < 20; i++) {
			offer(me, 30, 120);
		}
		MySFCarListActivity a = start(MySFCarListActivity.class, new Intent());
		assertEquals(20, rows(a));
		assertEquals("查看更多", text(row(a, -1), 0));
		a.onLoadMore();
		settle();
		assertEquals(21, rows(a));
		assertEquals(first, text(row(a, 21), R.id.txt_name));
		assertEquals("已经全部加载", text(row(a, -1), 0));
		// Once all rows are loaded, another onLoadMore must add nothing and keep the footer text.
		a.onLoadMore();
		settle();
		assertEquals(21, rows(a));
		assertEquals("已经全部加载", text(row(a, -1), 0));

		// login registers a new mobile each time, so this user has no requests and the list shows
		// the empty view.
		login("t3");
		Activity empty = start(MyDBCarListActivity.class, new Intent());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.pageerrLayout).getVisibility());
		assertEquals("暂无数据", text(empty.findViewById(R.id.pageerrLayout), R.id.message));

		int port = server.getPort();
		// The port is kept so finally restarts the server where ride.api.url still points,
		// replacing the static server for later tests.
		server.stop();
		try {
			Activity failed = start(MessageListActivity.class, new Intent());
			assertEquals(View.VISIBLE, failed.findViewById(R.id.pageerrLayout).getVisibility());
			assertEquals("网络好像连不上了", text(failed.findViewById(R.id.pageerrLayout), R.id.message));
		} finally {
			server = StandInServer.start(port);
		}
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass targets cls while keeping any extras the caller put in the intent.
		T a = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
		settle();
		return a;
	}

	private static SFCar offer(int user, double lat, double lng) throws Exception {
		return offer(user, lat, lng, "t3o" + ++names);
	}

	private static SFCar offer(int user, double lat, double lng, String name) throws Exception {
		// Locale.US keeps a dot as the decimal separator in the JSON, and %f prints six decimals,
		// so 30 becomes 30.000000. The end point is 0.1 degrees on from the start on both axes.
		// The addresses are the name plus 起 and 止, which search types in.
		String paths = String.format(Locale.US, "[{\"address\":\"%s起\",\"latitude\":%f,"
				+ "\"longitude\":%f},{\"address\":\"%s止\",\"latitude\":%f,\"longitude\":%f}]",
				name, lat, lng, name, lat + .1, lng + .1);
		return new ResponseBean<SFCar>(ServerAPI.getInstance().addSFCar(user, name, "13900000000",
				"2030-01-02 08:00:00", "轿车", "京A1", 3, "白", "", paths)).getData(SFCar.class, "driver");
	}

	private static DBCar request(int user, double lat, double lng) throws Exception {
		return request(user, lat, lng, "t3r" + ++names);
	}

	private static DBCar request(int user, double lat, double lng, String name) throws Exception {
		// Same layout as offer: start and end places are the name plus 起 and 止, with the end 0.1
		// degrees on from the start.
		return new ResponseBean<DBCar>(ServerAPI.getInstance().addDBCar(user, name, "13900000000", 1,
				"2030-01-02 08:00:00", name + "起", lat, lng, name + "止", lat + .1, lng + .1, ""))
				.getData(DBCar.class, "passenger");
	}

	private void search(Activity a, String name) {
		a.findViewById(R.id.txt_search).performClick();
		// The search form is the content of the latest popup window the application shadow
		// recorded.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.txt_search_start)).setText(name + "起");
		((TextView) popup.findViewById(R.id.txt_search_end)).setText(name + "止");
		((TextView) popup.findViewById(R.id.txt_search_time)).setText("2030-01-02");
		// The date typed is the day given to every ride that offer and request create.
		popup.findViewById(R.id.btn_search).performClick();
		settle();
	}

	/** A search with more rows than a page loads its own next page, not the nearby list's. */
	private void assertSearchLoadsMore(Activity a, boolean offers) throws Exception {
		String name = "t3s" + ++names;
		// 21 rides under one new name, one more than the 20 on a first page, so onLoadMore must
		// fetch the 21st from the search.
		for (int i = 0; i < 21; i++) {
			if (offers) {
				offer(0, 0, 0, name);
			} else {
				request(0, 0, 0, name);
			}
		}
		search(a, name);
		assertEquals(20, rows(a));
		((XListView.IXListViewListener) a).onLoadMore();
		settle();
		assertEquals(21, rows(a));
		assertEquals(name, text(row(a, 21), R.id.txt_name));
		assertEquals("已经全部加载", text(row(a, -1), 0));
	}

	private static int rows(Activity a) {
		// getCount includes the header and footer, so 22 views mean 20 data rows.
		return ((XListView) a.findViewById(R.id.listView)).getCount() - 2;
	}

	/** The list's view at a position (the header is 0, data row i is i + 1, the footer is -1). */
	private static View row(Activity a, int pos) {
		XListView list = a.findViewById(R.id.listView);
		// A negative pos counts from the end, so -1 gives getCount() - 1, the footer. With no view
		// to reuse, getView builds a fresh row.
		return list.getAdapter().getView(pos < 0 ? list.getCount() + pos : pos, null, list);
	}

	private static String text(View view, int id) {
		// An id of 0 means the view is itself the TextView, as with the footer.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	private static Intent click(Activity a, int pos) {
		((XListView) a.findViewById(R.id.listView)).performItemClick(row(a, pos), pos, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertOnlyRowOpens(Activity a, String name, Class<?> detail, int id) {
		assertEquals(1, rows(a));
		assertEquals(name, text(row(a, 1), R.id.txt_name));
		assertOpens(click(a, 1), detail, id);
	}

	private static void assertOpens(Intent intent, Class<?> detail, int id) {
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		Serializable info = intent.getSerializableExtra("info");
		// An info that is not an SFCar is cast to DBCar, so any other type throws
		// ClassCastException.
		assertEquals(id, info instanceof SFCar ? ((SFCar) info).getId() : ((DBCar) info).getId());
	}
}
