/*
 * Builds a list of HTTP name/value pairs through create() and chained add() calls; toList returns
 * it for a request. The static join renders any such list as a URL-encoded name=value query
 * string.
 */
package com.miririx.ride.api;

import com.miririx.ride.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jodd.util.StringUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求Bean
 * 
 */
public class NameValuePairHelper {
	private List<NameValuePair> list = new ArrayList<NameValuePair>();
	private static final String EQUAL = "=";
	private static final String DILIMITER = "&";
	private static final String EMPTY = "";

	private NameValuePairHelper() {
	}

	public static NameValuePairHelper create() {
		return new NameValuePairHelper();
	}

	public NameValuePairHelper add(String name, Object value) {
		NameValuePair pair = new BasicNameValuePair(name,
				StringUtil.toSafeString(value));
		list.add(pair);
		return this;
	}

	public List<NameValuePair> toList() {
		// Returns the builder's own list, so pairs added later also appear in it.
		return list;
	}

	public static String join(List<NameValuePair> list) {
		String result = EMPTY;
		// A null or empty list yields the empty string.
		if (list != null && list.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair pair : list) {
				sb.append(StringUtils.urlEncode(pair.getName())).append(EQUAL)
						.append(StringUtils.urlEncode(pair.getValue()))
						.append(DILIMITER);
			}
			// Drops the trailing delimiter: pairs a=1 and b=2 build "a=1&b=2&", which becomes
			// "a=1&b=2".
			result = sb.substring(0, sb.length() - DILIMITER.length())
					.toString();
		}
		return result;
	}
}
