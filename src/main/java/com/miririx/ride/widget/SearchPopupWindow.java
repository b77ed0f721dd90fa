package com.miririx.ride.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.miririx.ride.R;

/**
 * The search popup of the list screens: start place, end place and start time, and a search
 * button that hands the trimmed texts to the listener and closes the popup.
 */
public class SearchPopupWindow extends PopupWindow {
	private EditText mStart;
	private EditText mEnd;
	private EditText mTime;
	private SearchListener listener;

	public interface SearchListener {
		void search(String startPlace, String endPlace, String startTime);
	}

	public SearchPopupWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_search, null);
		mStart = (EditText) view.findViewById(R.id.txt_search_start);
		mEnd = (EditText) view.findViewById(R.id.txt_search_end);
		mTime = (EditText) view.findViewById(R.id.txt_search_time);
		view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.search(mStart.getText().toString().trim(), mEnd.getText().toString().trim(),
						mTime.getText().toString().trim());
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// With a background the back key closes the popup.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}
}
