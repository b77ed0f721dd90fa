/*
 * Wraps Toast.makeText with LENGTH_SHORT, so callers can show a message in one call.
 */
package com.miririx.ride.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public class ToastBox {
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
