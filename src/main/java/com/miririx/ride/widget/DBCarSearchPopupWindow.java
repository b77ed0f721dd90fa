package com.miririx.ride.widget;

import android.content.Context;

/**
 * Search popup for passengers' ride requests.
 */
public class DBCarSearchPopupWindow extends SearchPopupWindow {
	public interface ISearchListener {
		void search(String startPlace, String endPlace, String startTime);
	}

	private ISearchListener listener;

	public DBCarSearchPopupWindow(Context context) {
		super(context);
	}

	public void setListener(ISearchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSearch(String startPlace, String endPlace, String startTime) {
		if (listener != null) {
			listener.search(startPlace, endPlace, startTime);
		}
	}
}
