/*
 * Runs a Baidu LocationClient for the life of the service and handles each fix it reports.
 * onCreate configures the client, registers this service as its listener and starts it, and
 * onDestroy stops it. Every non-null fix is first written to local preferences through
 * SharedPreferenceAPI. It is then uploaded with the current user id through ServerAPI in a
 * background task. Bound clients receive a LocBinder that hands back this service instance.
 */
package com.miririx.ride.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;

import jodd.util.StringUtil;

/**
 * 周期定位服务
 */
public class LocService extends Service implements BDLocationListener {
	/**
	 * Created in onCreate and null until then, so onDestroy relies on onCreate having run.
	 */
	public LocationClient mLocClient = null;
	private LocBinder binder = new LocBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		// 配置定位
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come back in the bd09ll coordinate system, so both the saved and the uploaded
		// latitude and longitude are in that system.
		option.setCoorType("bd09ll");
		// Requests a fix every 10 * 60 * 1000 = 600000 ms, that is, every ten minutes.
		option.setScanSpan(10 * 60 * 1000);
		option.setAddrType("all");// 返回的定位结果包含地址信息
		mLocClient.setLocOption(option);
		// 启动定位
		mLocClient.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 定位结果
		if (location != null) {
			// The local copy is written synchronously, before the upload task starts, and does not
			// wait for the upload.
			SharedPreferenceAPI
					.getInstance(this)
					.saveLocation(location.getLatitude(),
							location.getLongitude(),
							StringUtil.toSafeString(location.getCity()));

			// 服务器保存位置信息
			new AsyncTask<BDLocation, Void, Void>() {

				@Override
				protected Void doInBackground(BDLocation... params) {
					// Network work runs here rather than in the listener callback, and the user id
					// is read at upload time from the application context.
					int userId = RideAppContext.getInstance(
							LocService.this.getApplicationContext()).getUserId();
					BDLocation location = params[0];
					// 保存的位置信息
					double longitude = location.getLongitude();
					double latitude = location.getLatitude();
					// The upload sends the full address string, while the local copy keeps only
					// the city.
					String address = location.getAddrStr();
					ServerAPI.getInstance().addLocation(userId, address,
							longitude, latitude);
					return null;
				}

			}.execute(location);

		}
	}

	/**
	 * Left empty, so point-of-interest results are ignored.
	 */
	@Override
	public void onReceivePoi(BDLocation bdLocation) {

	}

	/**
	 * 通过Binder在activity与service之间通信
	 */
	public class LocBinder extends Binder {

		/**
		 * Package-private, so only classes in this package can get the service from the binder.
		 */
		LocService getService() {
			return LocService.this;
		}

	}

}
