/*
 * Checks ResponseBean's status and data parsing and NameValuePairHelper.join, with no UI involved.
 * The JSON strings stand in for server replies.
 */
package com.miririx.ride.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miririx.ride.RideTestBase;
import com.miririx.ride.bean.Path;
import com.miririx.ride.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ApiTest extends RideTestBase {

	@Test
	public void responseCodesTellSuccessFailureAndNetProblem() throws Exception {
		ResponseBean<User> ok = new ResponseBean<User>(
				"{\"statusCode\":200,\"user\":{\"id\":7,\"name\":\"张三\",\"userName\":\"13900000000\",\"driverNum\":2}}");
		// statusCode 200 counts as success.
		assertTrue(ok.isSuccess());
		assertFalse(ok.isFailure());
		User user = ok.getData(User.class, "user");
		assertEquals(7, user.getId());
		assertEquals("张三", user.getName());
		assertEquals(2, user.getDriverNum());
		// A key that is absent gives null rather than throwing.
		assertNull(ok.getData(User.class, "missing"));

		// statusCode 400 is a failure whose message comes from "msg", not a network problem.
		ResponseBean<Object> failed = new ResponseBean<Object>("{\"statusCode\":400,\"msg\":\"验证码错误\"}");
		assertTrue(failed.isFailure());
		assertFalse(failed.isNetProblem());
		assertEquals("验证码错误", failed.getMsg());

		// ServerAPI's own reply when the network fails carries no statusCode.
		ResponseBean<Object> offline = new ResponseBean<Object>("{\"code\":-1001,\"data\":null,\"msg\":\"网络不稳定哦\"}");
		assertTrue(offline.isNetProblem());
		// A reply with no statusCode counts as both a network problem and a failure.
		assertTrue(offline.isFailure());
	}

	@Test
	public void listDataMapsObjectsOnBeansAndConvertsPlainValues() throws Exception {
		// The second latitude is a string, "31.2", yet it maps onto the bean's double.
		List<Path> paths = new ResponseBean<Path>(
				"{\"paths\":[{\"latitude\":39.9,\"longitude\":116.4},{\"latitude\":\"31.2\",\"longitude\":121.5}]}")
				.getListData(Path.class, "paths");
		assertEquals(2, paths.size());
		assertEquals(31.2, paths.get(1).getLatitude(), 1e-9);
		assertEquals(116.4, paths.get(0).getLongitude(), 1e-9);

		// Plain values convert too: the string "2" becomes the Integer 2.
		List<Integer> ids = new ResponseBean<Integer>("{\"ids\":[1,\"2\"]}").getListData(Integer.class, "ids");
		assertEquals(2, (int) ids.get(1));
		// A missing list key gives an empty list, not null.
		assertTrue(new ResponseBean<Integer>("{}").getListData(Integer.class, "ids").isEmpty());
	}

	@Test
	public void joinEncodesPairsAndGivesEmptyForNoPairs() {
		// Pairs keep their insertion order. The city's characters become UTF-8 percent escapes, a
		// space becomes "+" and "&" inside a value becomes %26.
		assertEquals("a=1&city=%E5%8C%97%E4%BA%AC&q=x+y%26z",
				NameValuePairHelper.join(NameValuePairHelper.create().add("a", 1).add("city", "北京").add("q", "x y&z").toList()));
		assertEquals("", NameValuePairHelper.join(new ArrayList<org.apache.http.NameValuePair>()));
		// A null list gives the same empty string as an empty one.
		assertEquals("", NameValuePairHelper.join(null));
	}
}
