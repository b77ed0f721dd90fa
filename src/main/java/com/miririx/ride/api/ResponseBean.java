/*
 * Wraps a server reply as a JSONObject: statusCode 200 means success, and a missing or non-integer
 * code counts as -1, a network problem. The accessors catch JSONException and return defaults: -1,
 * an empty string, null or an empty list. Object payloads become beans of type T through toBean,
 * which sets one property per JSON key.
 */
package com.miririx.ride.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jodd.bean.BeanUtil;
import jodd.typeconverter.TypeConverterManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 响应Bean
 * 
 */
public class ResponseBean<T> extends JSONObject {
	private static final String MSG = "msg";
	private static final String CODE = "statusCode";
	private static final int SUCCESS = 200;
	private static final int NETPROBLEM = -1;

	public ResponseBean() {
	}

	public ResponseBean(JSONObject copyFrom, String[] names)
			throws JSONException {
		super(copyFrom, names);
	}

	public ResponseBean(JSONTokener readFrom) throws JSONException {
		super(readFrom);
	}

	public ResponseBean(Map copyFrom) {
		super(copyFrom);
	}

	public ResponseBean(String json) throws JSONException {
		super(json);
	}

	public boolean isSuccess() {
		return getCode() == SUCCESS;
	}

	/**
	 * True for every code other than 200, including -1, so callers test isNetProblem first to tell
	 * the two apart.
	 */
	public boolean isFailure() {
		return getCode() != SUCCESS;
	}

	public boolean isNetProblem() {
		return getCode() == NETPROBLEM;
	}

	public int getCode() {
		// The -1 default is what makes a reply without a readable statusCode count as a network
		// problem.
		int i = NETPROBLEM;
		try {
			i = this.getInt(CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}

	public String getMsg() {
		String msg = "";
		try {
			msg = this.getString(MSG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	public T getData(Class<T> cls,String key){
		T t = null;
		try {
			// Returns null when the key is absent or does not hold an object.
			t = toBean(this.getJSONObject(key),cls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return t;
	}
	
	public String getData(String key){
		String data = "";
		try {
			data = this.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public List<T> getListData(Class<T> cls,String key) {
		return getListData(key,cls);
	}

	public List<T> getListData(String key,Class<T> cls) {
		// Returns an empty list, never null, when the key is missing or does not hold an array.
		List<T> lists = new ArrayList<T>();
		try {
			JSONArray arr = this.getJSONArray(key);
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				// Object elements become beans; other elements are converted by
				// TypeConverterManager, so [1,2] with Integer.class gives 1 and 2.
				JSONObject jsonObject = arr.optJSONObject(i);
				if (jsonObject != null) {
					lists.add(toBean(arr.getJSONObject(i),cls));
				} else {
					Object value = arr.get(i);
					lists.add(TypeConverterManager.convertType(value, cls));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}

	public T toBean(JSONObject jo,Class<T> cls) {
		T t = null;
		Iterator<String> it = jo.keys();
		try {
			// If instantiation throws, the exception is swallowed and t stays null.
			t = cls.newInstance();
		} catch (Exception e) {
		}
		while (it.hasNext()) {
			String name = it.next();
			Object value = jo.opt(name);
			// Map targets get every key as an entry; other targets get each key set as a bean
			// property through jodd's forced, silent setter.
			if (t instanceof Map) {
				((Map) t).put(name, value);
			} else {
				BeanUtil.setPropertyForcedSilent(t, name, value);
			}

		}
		return t;
	}
}
