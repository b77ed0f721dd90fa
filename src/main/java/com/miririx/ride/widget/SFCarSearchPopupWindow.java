package com.miririx.ride.widget;

import android.content.Context;

/**
 * Search popup for drivers' ride offers.
 */
public class SFCarSearchPopupWindow extends SearchPopupWindow {
	public interface ISearchListener extends SearchListener {
	}

	public SFCarSearchPopupWindow(Context context) {
		super(context);
	}
}
