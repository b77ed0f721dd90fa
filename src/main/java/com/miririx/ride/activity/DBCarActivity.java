/*
 * Opens the map, starts location updates and shows a progress box until the first fix arrives.
 * onReceiveLocation handles that fix, stops the client, clears the progress box and starts
 * PullRequest, whose result is drawn back on the main thread. The fix is also kept in latLng,
 * which the recentre and find-drivers buttons read; both do nothing until it is set. onDestroy
 * nulls mMapView and mBaiduMap, and the location callback and the marker code each check one of
 * them, so late results are dropped.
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
import com.miririx.ride.bean.SFCar;
import com.miririx.ride.utils.ProgressBox;

import java.util.List;

import jodd.util.StringUtil;

import org.json.JSONException;

/**
 * Map screen that gets one location fix, centres the map on it, saves it, and then draws the
 * nearby drivers returned by aroundDriverList as car markers.
 */
public class DBCarActivity extends BaseActivity implements BDLocationListener {

    /**
     * Filled by ViewUtils.inject in onCreate, so it is null before that; onDestroy sets it back to
     * null.
     */
    @ViewInject(R.id.bmapView)
    private MapView mMapView;
    @ViewInject(R.id.txt_loc)
    private TextView mLoc;

    /**
     * Taken from mMapView in initView and nulled in onDestroy; addPas checks for null before
     * drawing.
     */
    private BaiduMap mBaiduMap;
    public LocationClient mLocClient = null;

    /**
     * Last received fix. It stays null until onReceiveLocation runs, and onLocClick and
     * onAroundClick check for that.
     */
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbcar);
        // Must run before initView, which uses the injected mMapView straight away.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        ProgressBox.show(this, "正在定位，请稍后...");
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(15));
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll gives latitude and longitude in the map SDK's own coordinate system, so the fix
        // goes into LatLng unchanged.
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms, but onReceiveLocation stops the client on the first one,
        // so in practice one fix is taken per screen.
        option.setScanSpan(1000);
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @OnClick(R.id.txt_back)
    public void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.txt_right)
    public void onLocClick(View view) {
        // Before the first fix this button does nothing.
        if (latLng != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.animateMapStatus(u);
        }
    }

    @OnClick(R.id.btn_add)
    public void onAddClick(View view) {
        Intent intent = new Intent(this, LicenceActivity.class);
        Bundle bundle = new Bundle();
        // LicenceActivity receives the screen to continue to as a Class under "cls"; Class is
        // Serializable, so it fits in the Bundle.
        bundle.putSerializable("cls",DBCarAddActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.btn_find)
    public void onAroundClick(View view) {
        // no position known yet
        if (latLng == null) return;
        Intent intent = new Intent(this, AroundDriverActivity.class);
        intent.putExtra("lat",latLng.latitude);
        intent.putExtra("lng",latLng.longitude);
        startActivity(intent);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || mMapView == null) return;
        // Removes every overlay, car markers included, before the new driver request draws a fresh
        // set.
        mBaiduMap.clear();
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locData);
        LatLng ll = new LatLng(location.getLatitude(),
                location.getLongitude());
        // Kept for the recentre and find-drivers buttons.
        latLng = ll;
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);

        // toSafeString guards against a null city, both for the label and for the saved value.
        mLoc.setText(StringUtil.toSafeString(location.getCity()));

        SharedPreferenceAPI.getInstance(this)
                .saveLocation(location.getLatitude(), location.getLongitude(), StringUtil.toSafeString(location.getCity()));

        mBaiduMap.animateMapStatus(u);
        // Stopping here makes the 1000 ms scan span a one-shot, so the steps below run once unless
        // the client is started again.
        mLocClient.stop();
        ProgressBox.disMiss();

        // The two coordinates travel as Double varargs; doInBackground reads them back as
        // params[0] and params[1].
        new PullRequest().execute(ll.latitude, ll.longitude);
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {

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
        // Stops location updates before the map is destroyed; nulling mMapView is what
        // onReceiveLocation checks for, and nulling mBaiduMap what a late marker request checks.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mBaiduMap = null;
        super.onDestroy();
    }


    /**
     * Fetches nearby drivers off the main thread and adds a car marker for each one on it.
     */
    private class PullRequest extends AsyncTask<Double, Void, ResponseBean<SFCar>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ResponseBean<SFCar> doInBackground(Double... params) {
            int userId = RideAppContext.getInstance(DBCarActivity.this).getUserId();

            double lat = params[0];
            double lng = params[1];

            // Blocking network call, allowed here because doInBackground runs on a worker thread.
            String json = ServerAPI.getInstance().aroundDriverList(userId, lat, lng, 1, 50);
            ResponseBean<SFCar> bean = null;
            // If the JSON cannot be parsed, null is returned, and onPostExecute drops it silently,
            // the same as a network problem.
            try {
                bean = new ResponseBean<SFCar>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<SFCar> bean) {
            if(bean == null || bean.isNetProblem()){
                return;
            }
            // The drivers are read from the "list" entry of the response; an empty or missing list
            // draws nothing.
            List<SFCar> tmp = bean.getListData(SFCar.class,"list");
            if(tmp == null || tmp.isEmpty()) return;

            for (SFCar sfCar : tmp) {
                addPas(sfCar);
            }
        }


        /**
         * Runs on the main thread from onPostExecute and adds one marker per driver at that
         * driver's coordinates.
         */
        private void addPas(SFCar obj) {
            double lat = obj.getFlatitude();
            double lng = obj.getFlongitude();

            LatLng point = new LatLng(lat, lng);

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_car);

            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            // mBaiduMap is null once onDestroy has run, so results that arrive after the screen
            // closes are ignored.
            if(mBaiduMap != null){
                mBaiduMap.addOverlay(option);
            }

        }
    }

}
