/*
 * Shows one ride offer handed over in the launching intent, then fetches that offer's route from
 * the server and draws it on the Baidu map. onCreate injects the views, reads the offer, fills the
 * text fields and starts a PullRequest task; the task reads the same sfCar field and draws onto
 * mMapView when it finishes. The map view's pause, resume and destroy calls follow the activity's
 * own lifecycle. The header buttons either share a link built from the offer's id or close the
 * screen.
 */
package com.miririx.ride.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.bean.Path;
import com.miririx.ride.bean.SFCar;
import com.miririx.ride.utils.ToastBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SFCarDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.txt_header)
	private TextView mHeader;
	
	@ViewInject(R.id.txt_name)
	private TextView mName;
	
	@ViewInject(R.id.txt_mobile)
	private TextView mMobile;
	
	@ViewInject(R.id.txt_car_color)
	private TextView mColor;
	
	@ViewInject(R.id.txt_people_cnt)
	private TextView mPeopleCnt;
	
	@ViewInject(R.id.txt_car_num)
	private TextView mCarNum;
	
	@ViewInject(R.id.txt_car_type)
	private TextView mCarType;
	
	@ViewInject(R.id.txt_start_place)
	private TextView mStart;
	
	@ViewInject(R.id.txt_end_place)
	private TextView mEnd;
	
	@ViewInject(R.id.txt_start_time)
	private TextView mStartTime;
	
	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	
	/**
	 * Set once in onCreate before the task starts, and read by both initView and PullRequest.
	 */
	private SFCar sfCar;
	
	/**
	 * Kept so onDestroy can cancel the route request that initView started.
	 */
	private AsyncTask<Void, Void, ResponseBean<Path>> pullRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysfcardetail);
		// Must follow setContentView: the @ViewInject fields are looked up in the inflated layout
		// and are null until this runs.
		ViewUtils.inject(this);
		Serializable obj = getIntent().getSerializableExtra("info");
		// With no "info" extra an empty SFCar is shown instead, so the getters below still have an
		// object to read.
		sfCar = (obj == null) ? new SFCar() : (SFCar)obj;
		initView();
	}
	
	private void initView(){
		mHeader.setText("顺风车详情");
		mName.setText(sfCar.getName());
		mMobile.setText(sfCar.getTel());
		mColor.setText(sfCar.getColor());
		// The seat count gets a "人" suffix, so a seat value of 3 shows as "3人".
		mPeopleCnt.setText(sfCar.getSeat()+"人");
		mCarNum.setText(sfCar.getCarNum());
		mCarType.setText(sfCar.getCarDesc());
		mStart.setText(sfCar.getFroms());
		mEnd.setText(sfCar.getTos());
		mStartTime.setText(sfCar.getStartTime());
		// Started only after every field is filled; the handle is kept for cancellation in
		// onDestroy.
		pullRequest = new PullRequest().execute();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A route still on its way is not drawn on the destroyed map.
		pullRequest.cancel(false);
		mMapView.onDestroy();
	}
	
	@OnClick(R.id.iv_header_share)
	public void onShareClick(View view){
		// The share SDK is initialised on every click, before the share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// The link ends with the offer id, so an offer with id 42 gets "...?id=42". The same link
		// is used as title URL, content URL and site URL.
		String url = "http://203.0.113.10/driver/share?id="+sfCar.getId();
		oks.setTitle("顺风车信息分享");
		oks.setTitleUrl(url);
		oks.setText(sfCar.shareMsg());
		oks.setImageUrl("http://203.0.113.10/assets/index/icon_sfc.png");
		oks.setUrl(url);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}
	
	@OnClick(R.id.iv_header_back)
	public void onBackClick(View view){
		finish();
	}
	
	private class PullRequest extends AsyncTask<Void, Void, ResponseBean<Path>>{
		@Override
		protected ResponseBean<Path> doInBackground(Void... arg0) {
			// Runs off the UI thread; the id comes from the sfCar set in onCreate.
			int id = sfCar.getId();
			String json = ServerAPI.getInstance().sfcarDetail(id);
			// Stays null when the body is not valid JSON, and onPostExecute then shows the same
			// toast as a network problem.
			ResponseBean<Path> bean =null;
			try {
				bean = new ResponseBean<Path>(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bean;
		}
		
		@Override
		protected void onPostExecute(ResponseBean<Path> bean) {
			// Checked before isFailure because a code of -1 also differs from 200. Putting this
			// check second would show an empty server message instead of the network toast.
			if(bean==null || bean.isNetProblem()){
				ToastBox.show(SFCarDetailActivity.this, "网络不太稳定哦");
				return;
			}
			if(bean.isFailure()){
				ToastBox.show(SFCarDetailActivity.this,  bean.getMsg());
				return ;
			} 
			// Reads the "paths" array into Path objects; a missing or empty array leaves the map
			// untouched.
			List<Path> tmp = bean.getListData(Path.class, "paths");
			if(tmp==null || tmp.isEmpty()) return ;
			List<LatLng> pts = new ArrayList<LatLng>();
			// Points keep the server's order: each one gets a car marker and becomes the next
			// vertex of the red 5-pixel line.
			for(Path path : tmp){
				LatLng pt = new LatLng(path.getLatitude(), path.getLongitude());
				pts.add(pt);
				addPas(pt.latitude,pt.longitude);
			}
			
			OverlayOptions lineOpt = new PolylineOptions().points(pts).width(5).color(Color.RED);
			if(mMapView!=null){
				mMapView.getMap().addOverlay(lineOpt);
				// The map is centred on the first route point.
				LatLng ll = new LatLng(tmp.get(0).getLatitude(), tmp.get(0).getLongitude());
		        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		        mMapView.getMap().animateMapStatus(u);
			}
		}
		
		private void addPas(double lat,double lng){
			LatLng point = new LatLng(lat, lng);
		    // A fresh icon descriptor is made for every marker.
		    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_car);
		    OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		    if(mMapView.getMap()!=null)  mMapView.getMap().addOverlay(option);
		}
	}
}
