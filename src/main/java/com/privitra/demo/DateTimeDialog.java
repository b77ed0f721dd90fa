/*
 * Builds an AlertDialog of five WheelViews side by side and reports the picked time through
 * DateTimeChange. init builds the wheels, sets each one from the given Calendar and shows the
 * dialog. It also ties the year and month wheels to updateDays, so the day wheel always holds the
 * day count of the picked month. Each wheel's current item is an offset from its first value, and
 * the positive button turns the offsets back into values.
 */
package com.privitra.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.privitra.demo.wheelview.NumericWheelAdapter;
import com.privitra.demo.wheelview.OnWheelChangedListener;
import com.privitra.demo.wheelview.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Picks a date and time on five wheels: year (the given year and the next 10), month, day, hour
 * and minute. The day wheel follows the month. 确定 hands the picked time on as
 * "yyyy-MM-dd HH:mm:00".
 */
public class DateTimeDialog {
	public interface DateTimeChange {
		void onDateTimeChange(String dateTime);
	}

	/**
	 * For a start year Y, the year wheel runs from Y to Y + 10.
	 */
	private static final int YEARS = 11;

	private Context context;
	private DateTimeChange listener;
	private int startYear;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView minute;

	public DateTimeDialog(Context context) {
		this.context = context;
	}

	public void setOnDateTimeChanged(DateTimeChange listener) {
		this.listener = listener;
	}

	/**
	 * Shows the dialog set to the given time.
	 */
	public void init(Calendar calendar) {
		startYear = calendar.get(Calendar.YEAR);
		LinearLayout layout = new LinearLayout(context);
		// Index 0 is the given year itself, because startYear is that year.
		year = addWheel(layout, new NumericWheelAdapter(startYear, startYear + YEARS - 1), 0);
		// Calendar.MONTH is 0-based, which matches the wheel, where index 0 shows 01.
		month = addWheel(layout, new NumericWheelAdapter(1, 12, "%02d"), calendar.get(Calendar.MONTH));
		day = addWheel(layout, new NumericWheelAdapter(1, 31, "%02d"), 0);
		hour = addWheel(layout, new NumericWheelAdapter(0, 23, "%02d"), calendar.get(Calendar.HOUR_OF_DAY));
		minute = addWheel(layout, new NumericWheelAdapter(0, 59, "%02d"), calendar.get(Calendar.MINUTE));
		updateDays();
		// The day is set only after updateDays has sized the wheel for the given month; set
		// before, a shrink of the wheel could clamp it.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// Attached after the wheels are set up, so the initial setCurrentItem calls do not trigger
		// it; updateDays was already run once by hand above.
		OnWheelChangedListener dayFollower = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		year.addChangingListener(dayFollower);
		month.addChangingListener(dayFollower);

		new AlertDialog.Builder(context).setTitle("选择时间").setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							// Example: year index 2, month index 0, day index 8, hour 7 and minute
							// 5 give startYear+2 followed by "-01-09 07:05:00". Locale.US keeps
							// the digits ASCII.
							listener.onDateTimeChange(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
									startYear + year.getCurrentItem(), month.getCurrentItem() + 1,
									day.getCurrentItem() + 1, hour.getCurrentItem(), minute.getCurrentItem()));
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private WheelView addWheel(LinearLayout layout, NumericWheelAdapter adapter, int current) {
		WheelView wheel = new WheelView(context);
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(current);
		// Width 0 with weight 1 splits the row evenly among the five wheels.
		layout.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/**
	 * Gives the day wheel the days of the picked month; a day beyond them becomes the last one.
	 */
	private void updateDays() {
		// GregorianCalendar months are 0-based, like the month wheel's index. Index 1 gives 29
		// days in a leap year and 28 otherwise.
		int days = new GregorianCalendar(startYear + year.getCurrentItem(), month.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Example: day index 30 on a 31-day month becomes index 29 (day 30) when a 30-day month is
		// picked.
		if (day.getAdapter().getItemsCount() != days) {
			day.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		}
	}
}
