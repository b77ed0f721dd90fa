/*
 * Checks for a newer app version off the main thread and offers to open its download link. check()
 * starts a CheckTask. Its doInBackground fetches the server's JSON and parses it into a
 * ResponseBean. onPostExecute then runs on the main thread and compares the reply's versionCode
 * with the installed one. It shows the update dialog or a toast, and forced decides whether the
 * quiet outcomes are reported too.
 */
package com.miririx.ride.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;

import org.json.JSONException;

/**
 * Asks the server for the latest version and offers its download when it is newer than this
 * app's versionCode.
 */
public class UpdateManager {
	private Context context;
	/** true: also say so when there is nothing to update or the server refuses. */
	private boolean forced;

	public UpdateManager(Context context, boolean forced) {
		this.context = context;
		this.forced = forced;
	}

	public void check() {
		new CheckTask().execute();
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package counts as version 0, so any server versionCode above 0 offers an
			// update.
			return 0;
		}
	}

	private void showUpdateDialog(String versionName, final String downloadUrl) {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("最新版本：" + versionName)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the link in whatever app handles ACTION_VIEW for that URI.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private class CheckTask extends AsyncTask<Void, Void, ResponseBean<Object>> {
		@Override
		protected ResponseBean<Object> doInBackground(Void... params) {
			String jsonStr = ServerAPI.getInstance().checkVersion();
			ResponseBean<Object> response = null;
			try {
				response = new ResponseBean<Object>(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(ResponseBean<Object> response) {
			// A null response means the JSON could not be parsed; it is reported like a network
			// problem in both modes.
			if (response == null || response.isNetProblem()) {
				ToastBox.show(context, "网络不太稳定哦");
			} else if (response.isFailure()) {
				if (forced) {
					ToastBox.show(context, response.getMsg());
				}
			} else if (response.optInt("versionCode") > getVersionCode()) {
				showUpdateDialog(response.optString("versionName"), response.optString("downloadUrl"));
			} else if (forced) {
				ToastBox.show(context, "当前已是最新版本");
			}
		}
	}
}
