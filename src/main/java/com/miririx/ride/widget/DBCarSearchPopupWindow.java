package com.miririx.ride.widget;

import android.content.Context;

/**
 * Search popup for passengers' ride requests.
 */
public class DBCarSearchPopupWindow extends SearchPopupWindow {
	public interface ISearchListener extends SearchListener {
	}

	public DBCarSearchPopupWindow(Context context) {
		super(context);
	}
}
