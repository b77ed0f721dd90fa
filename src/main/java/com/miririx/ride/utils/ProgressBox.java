package com.miririx.ride.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time: show() closes the previous one first.
 */
public class ProgressBox {
	private static ProgressDialog dialog;

	public static void show(Context context, String msg) {
		disMiss();
		dialog = ProgressDialog.show(context, null, msg);
	}

	public static void disMiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
