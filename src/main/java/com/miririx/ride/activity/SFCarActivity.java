/*
 * Shows the user's position on a map and marks nearby passengers on it. initView sets up the map
 * and starts the location client with a one-second scan span. The fix handled in onReceiveLocation
 * recentres the map, shows the city, saves the position to shared preferences, stops the client
 * and starts PullRequest. PullRequest asks the server for the passenger list around that point on
 * a background thread and adds one marker per entry. The latLng field is shared with the locate
 * and around buttons, which do nothing until a fix has arrived.
 */
package com.miririx.ride.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.bean.DBCar;
import com.miririx.ride.utils.ProgressBox;

import java.util.List;

import jodd.util.StringUtil;

import org.json.JSONException;

/**
 * The activity registers itself as the location listener, so fixes from mLocClient are delivered
 * to onReceiveLocation below.
 */
public class SFCarActivity extends BaseActivity implements
		BDLocationListener {
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	@ViewInject(R.id.txt_loc)
	private TextView mLoc;

	private BaiduMap mBaiduMap;
	/**
	 * Created in initView, then stopped both after a fix is handled and again in onDestroy.
	 */
	public LocationClient mLocClient = null;

	/**
	 * Last fix in bd09ll coordinates; it stays null until the first callback, and that null is how
	 * onLocClick and onAroundClick tell that locating has not finished.
	 */
	private LatLng latLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfcar);
		ViewUtils.inject(this);

		initView();
		
	}
	
	private void initView() {
		// The progress box stays up until onReceiveLocation dismisses it.
		ProgressBox.show(this, "正在定位，请稍后...");
		
		mMapView.showZoomControls(false);	
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Zoom 15 is set once before any fix; later updates only recentre through newLatLng.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(15f);
		mBaiduMap.animateMapStatus(u);
		// Turns on the layer that setMyLocationData in onReceiveLocation draws into.
		mBaiduMap.setMyLocationEnabled(true);
		
		mLocClient = new LocationClient(this);   
		mLocClient.registerLocationListener(this);  
		
		LocationClientOption option = new LocationClientOption();  
		option.setOpenGps(true); // 打开gps  
		option.setCoorType("bd09ll"); // 设置坐标类型  
		// A 1000 ms span asks for a fix every second, but onReceiveLocation stops the client after
		// the first fix it handles.
		option.setScanSpan(1000);  
		option.setAddrType("all");
		mLocClient.setLocOption(option);  
		mLocClient.start(); 
	}

	@OnClick(R.id.btn_back)
	public void onBackClick(View view) {
		finish();
	}
	
	@OnClick(R.id.btn_loc)
	public void onLocClick(View view) {
		if (latLng != null) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.animateMapStatus(u);
		}
	}
	
	@OnClick(R.id.btn_add)
	public void onAddClick(View view) {
		// LicenceActivity receives the screen to open next under the "cls" key, here
		// SFCarAddActivity.
		Intent intent = new Intent(SFCarActivity.this, LicenceActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable("cls", SFCarAddActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	@OnClick(R.id.btn_around)
	public void onAroundClick(View view) {
		// 尚未定位成功
		if (latLng == null) {
			return;
		}
		Intent intent = new Intent(SFCarActivity.this, AroundPassengerListActivity.class);
		// The list screen reads the position from these two double extras.
		intent.putExtra("lat", latLng.latitude);
		intent.putExtra("lng", latLng.longitude);
		startActivity(intent);
	}

	/**
	 * 定位SDK监听函数
	 */
	public void onReceiveLocation(BDLocation location) {
		// A null location is ignored, which leaves the progress box showing and the client
		// running.
		if (location == null || mMapView == null)
			return;

		// Removes all overlays, including markers from an earlier PullRequest, before new ones are
		// added.
		mBaiduMap.clear();
		
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		
		latLng = new LatLng(location.getLatitude(),
				location.getLongitude());
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);

		// toSafeString keeps a null city from reaching the label or the saved preference as null.
		mLoc.setText(StringUtil.toSafeString(location.getCity()));
		// 保存地址
		SharedPreferenceAPI.getInstance(this)
		.saveLocation(location.getLatitude(),
				location.getLongitude(), StringUtil
						.toSafeString(location.getCity()));
		
		mBaiduMap.animateMapStatus(u);
		// Stopping here makes locating one-shot, so one passenger query is sent per fix handled.
		mLocClient.stop();
		ProgressBox.disMiss();
		// The varargs arrive in doInBackground as params[0] = latitude and params[1] = longitude.
		new PullRequest().execute(latLng.latitude, latLng.longitude);
	}

	public void onReceivePoi(BDLocation location) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view is given the activity's pause and resume calls so it can follow the
		// lifecycle.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// Runs after the client is stopped and the location layer is turned off.
		mMapView.onDestroy();
		// Cleared after onDestroy so that later location callbacks return early, and late markers
		// are not added.
		mMapView = null;
		mBaiduMap = null;
		super.onDestroy();
	}
	
	/**
	 * Returns a null bean when the reply can't be parsed as JSON, and onPostExecute then does
	 * nothing.
	 */
	private class PullRequest extends AsyncTask<Double, Void, ResponseBean<DBCar>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ResponseBean<DBCar> doInBackground(Double... params) {
			int userId = RideAppContext.getInstance(SFCarActivity.this).getUserId();
			double lat = params[0];
			double lng = params[1];
			String json = ServerAPI.getInstance().aroundPassengerList(userId, lat, lng, 1, 50);
			ResponseBean<DBCar> bean = null;
			try {
				bean = new ResponseBean<DBCar>(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(ResponseBean<DBCar> bean) {
			if (bean != null) {
				if (bean.isNetProblem()) {
				} else {
					// Entries are read from the "list" key, and each one becomes one marker
					// through addPas.
					List<DBCar> tmp = bean.getListData(DBCar.class, "list");
					if (tmp != null && !tmp.isEmpty()) {
						for (DBCar dbcar : tmp) {
							addPas(dbcar);
						}
					}
				}
			}
		}
		
		/**
		 * 给地图添加乘客
		 * @param obj
		 */
		private void addPas(DBCar obj) {
			double lat = obj.getFlatitude();
			double lng = obj.getFlongitude();
			LatLng point = new LatLng(lat, lng);
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_map_people);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions()
					.position(point).icon(bitmap);
			// 在地图上添加Marker
			if (mBaiduMap != null) {
				mBaiduMap.addOverlay(option);
			}
		}
		
	}
}
