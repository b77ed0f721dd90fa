package com.privitra.demo.wheelview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel on Android's NumberPicker: shows the items of a WheelAdapter, the current item being
 * the picker's value, and tells each change of it to the OnWheelChangedListeners.
 */
public class WheelView extends NumberPicker {
	private WheelAdapter adapter;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		// Picked by scrolling only, not typed.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChangingListeners(oldVal, newVal);
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Shows the adapter's items. A current item beyond the new last item becomes the last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		String[] values = new String[adapter.getItemsCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = adapter.getItem(i);
		}
		// The displayed values must never be fewer than the range, so they are cleared first.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(values.length - 1);
		setDisplayedValues(values);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		// NumberPicker tells only the user's changes, so programmatic ones are told here.
		if (getValue() != old) {
			notifyChangingListeners(old, getValue());
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
