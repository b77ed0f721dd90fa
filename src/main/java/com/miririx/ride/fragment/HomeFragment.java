/*
 * Drives the home screen: an auto-scrolling ad banner, a map that centers on the device's first
 * location fix, markers for nearby drivers and passengers, and buttons that open the menu or the
 * two listing screens. onCreateView injects the annotated views, and initView starts two flows.
 * PullAdData fetches ads in the background and, on success, fills the banner and starts the
 * AdHandler loop. The location client calls onReceiveLocation, which launches
 * PullAroundInfoRequest for that point, saves the point through SharedPreferenceAPI and stops the
 * client. currentIndex is shared by the page listener and AdHandler, and onDestroy nulls the map
 * fields that late callbacks check.
 */
package com.miririx.ride.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.activity.AdDetailActivity;
import com.miririx.ride.activity.DBCarActivity;
import com.miririx.ride.activity.LoginActivity;
import com.miririx.ride.activity.MainActivity;
import com.miririx.ride.activity.SFCarActivity;
import com.miririx.ride.adpter.BannerAdapter;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.bean.AD;

import java.util.LinkedList;
import java.util.List;

import jodd.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView registers this fragment as the location listener, so fixes arrive through
 * onReceiveLocation.
 */
public class HomeFragment extends Fragment implements BDLocationListener {

    private List<AD> adList;

    private BannerAdapter adapter;

    @ViewInject(R.id.view_pager)
    private ViewPager mBannerView;

    @ViewInject(R.id.bmapView)
    private MapView mMapView;

    @ViewInject(R.id.indicater_layout)
    private LinearLayout mIndicatorLayout;

    @ViewInject(R.id.btn_close)
    private ImageView mClose;

    @ViewInject(R.id.layout_banner)
    private RelativeLayout mLayoutBanner;

    @ViewInject(R.id.btn_menu)
    private LinearLayout mMenu;

    private List<View> viewList;

    private BaiduMap mBaiduMap;

    public LocationClient mLocClient = null;

    /**
     * onPageSelected keeps this on the shown page, and AdHandler reads it to pick the next one.
     */
    private int currentIndex = 0;//banner index


    /**
     * Reads the handler field only when it runs, so handler may be assigned after this
     * initializer; AdHandler does not inspect the message code it receives.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * A no-argument Handler binds to the Looper of the thread constructing the fragment, and
     * handleMessage runs there.
     */
    private AdHandler handler = new AdHandler();


    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must come before initView, which reads the injected fields.
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    /**
     * The casts require the host activity to be MainActivity; ads are fetched even when the saved
     * close flag hides the banner.
     */
    private void initView() {
        ((MainActivity) getActivity()).addIgnoredView(mBannerView);
        ((MainActivity) getActivity()).addIgnoredView(mMapView);
        ((MainActivity) getActivity()).addIgnoredView(mMenu);
        if (SharedPreferenceAPI.getInstance(getActivity()).getCloseFlag()) {
            mLayoutBanner.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
        }
        new PullAdData().execute();
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Zoom level 15 is set once here; later fixes in onReceiveLocation only move the center.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(15));
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//open gps
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系 bd09ll
        // With a 1000 ms span the client keeps reporting until onReceiveLocation stops it after
        // the first usable fix.
        option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setAddrType("all");//"all"表示带各个粒度的地址

        mLocClient.setLocOption(option);
        mLocClient.start();
    }


    /**
     * Signed-out users get sliding disabled and the login screen; signed-in users get sliding
     * re-enabled and the menu toggled.
     */
    @OnClick(R.id.btn_menu)
    public void onMenuClick(View view) {
        if (!RideAppContext.getInstance(getActivity()).isLogin()) {
            ((MainActivity) getActivity()).setSlidingEnabled(false);
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            ((MainActivity) getActivity()).setSlidingEnabled(true);
            ((MainActivity) getActivity()).toggleFragment();
        }
    }

    @OnClick(R.id.btn_close)
    public void onCloseClick(View view) {
        /**
         * 关闭广告栏
         */
        mLayoutBanner.setVisibility(View.GONE);
        mClose.setVisibility(View.GONE);
        // The saved flag makes initView hide the banner on later creations too.
        SharedPreferenceAPI.getInstance(getActivity()).saveCloseFlag(true);
    }

    @OnClick(R.id.sf_car)
    public void onSFCarClick(View view) {
        /**
         * 顺风车
         */
        Intent intent = new Intent(getActivity(), SFCarActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.db_car)
    public void onDBCarClick(View view) {
        /**
         * 跳转到等人页面
         */
        Intent intent = new Intent(getActivity(), DBCarActivity.class);
        startActivity(intent);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location returns before the client is stopped, so scanning continues every 1000
        // ms; the mMapView check covers callbacks after onDestroy has nulled it.
        if (location == null || mMapView == null)
            return;
        // Clears markers from an earlier response before the new request adds its own.
        mBaiduMap.clear();
        new PullAroundInfoRequest().execute(location.getLatitude(), location.getLongitude());

        // Direction is fixed at 100; accuracy comes from the fix's radius.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();

        mBaiduMap.setMyLocationData(locData);
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        // StringUtil.toSafeString turns a null city into an empty string before it is stored.
        SharedPreferenceAPI.getInstance(getActivity()).saveLocation(location.getLatitude(), location.getLongitude(), StringUtil.toSafeString(location.getCity()));
        mBaiduMap.animateMapStatus(u);
        // Stopping here limits the map centering and marker refresh to one successful fix per
        // start.
        mLocClient.stop();

    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {

    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling these makes a late onReceiveLocation or marker call hit its null check instead
        // of a destroyed map.
        mMapView = null;
        mBaiduMap = null;
        // Cancels the pending banner advance, so the loop stops reposting itself.
        handler.removeCallbacks(run);
        super.onDestroy();
    }

    private class BannerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Also fires when AdHandler changes the page, so the next step continues from whatever
            // page is shown, manual swipes included.
            currentIndex = pos;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * The network call runs in doInBackground; a JSONException leaves the result null, which
     * onPostExecute treats like a failed reply.
     */
    private class PullAdData extends AsyncTask<Void, Void, ResponseBean<AD>> {

        @Override
        protected ResponseBean<AD> doInBackground(Void... voids) {
            ResponseBean<AD> responseBean = null;
            ServerAPI api = ServerAPI.getInstance();
            String json = api.adList();
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<AD> adResponseBean) {
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() != null && adResponseBean != null && !adResponseBean.isNetProblem() && !adResponseBean.isFailure()) {
                BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                // An empty or missing list leaves the banner without an adapter and never starts
                // the loop.
                adList = adResponseBean.getListData("list", AD.class);
                viewList = new LinkedList<View>();
                if (adList != null && !adList.isEmpty()) {
                    List<String> list = new LinkedList<String>();
                    for (AD ad : adList) {
                        list.add(ad.getImg());
                        ImageView image = new ImageView(getActivity());
                        // Each ad becomes a full-size image, stretched by FIT_XY, whose bitmap
                        // BitmapUtils loads into it asynchronously.
                        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                        image.setOnClickListener(new BannerItemClick(ad));
                        bitmapUtils.display(image, ad.getImg());
                        viewList.add(image);
                    }
                    adapter = new BannerAdapter(viewList);

                    mBannerView.setAdapter(adapter);
                    mBannerView.setOnPageChangeListener(new BannerOnPageChangeListener());
                    // Resets the index for the new adapter and schedules the first advance 2000 ms
                    // out; AdHandler schedules each later one.
                    currentIndex = 0;
                    handler.postDelayed(run, 2000);
                }
            }
        }
    }

    private class AdHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With one or no pages nothing is reposted and the loop ends, so a single ad never
            // auto-scrolls.
            if(mBannerView != null && adapter != null && adapter.getCount() > 1){
                // Wraps at the end: with 3 ads and currentIndex 2, (2 + 1) % 3 = 0 returns to the
                // first page.
                int curIndex = (currentIndex+1) % adapter.getCount();
                mBannerView.setCurrentItem(curIndex, true);
                handler.postDelayed(run, 2000);
            }
        }
    }

    private class BannerItemClick implements View.OnClickListener {
        private AD ad;

        public BannerItemClick(AD ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(View view) {
            // A blank link makes the click do nothing; otherwise the whole AD goes to
            // AdDetailActivity as the Serializable extra "ad".
            if(StringUtil.isNotBlank(ad.getLink())){
                Intent intent = new Intent(getActivity(), AdDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ad",ad);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Receives latitude and longitude as the two Double arguments that onReceiveLocation passes to
     * execute.
     */
    private class PullAroundInfoRequest extends AsyncTask<Double, Void, ResponseBean<Object>> {

        @Override
        protected ResponseBean<Object> doInBackground(Double... doubles) {
            double latitude = doubles[0];
            double longitude = doubles[1];
            ServerAPI api = ServerAPI.getInstance();
            String json = api.index(latitude, longitude);
            ResponseBean<Object> responseBean = null;
            try {
                responseBean = new ResponseBean<Object>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<Object> responseBean) {
            if (responseBean != null && !responseBean.isNetProblem() && !responseBean.isFailure()) {
                // Drivers and passengers are read in separate try blocks, so a JSONException while
                // reading one array still lets the other be drawn.
                try {
                    JSONArray drivers = responseBean.getJSONArray("drivers");
                    if (drivers != null) {
                        for (int i = 0; i < drivers.length(); i++) {
                            JSONObject obj = drivers.getJSONObject(i);
                            //添加一个司机的小车
                            addCar(obj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray passengers = responseBean.getJSONArray("passengers");
                    if (passengers != null) {
                        for (int i = 0; i < passengers.length(); i++) {
                            JSONObject obj = passengers.getJSONObject(i);
                            //添加一个乘客
                            addPas(obj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Places the marker at the entry's flatitude/flongitude; optDouble yields NaN for a
         * missing key instead of throwing, and the map null check covers a response that arrives
         * after onDestroy cleared mBaiduMap.
         */
        private void addPas(JSONObject json) {
            double latitude = json.optDouble("flatitude");
            double longitude = json.optDouble("flongitude");
            LatLng point = new LatLng(latitude, longitude);
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_map_people);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            if (mBaiduMap != null)
                mBaiduMap.addOverlay(option);
        }

        /**
         * Same as addPas, but with the car icon, for entries of the drivers array.
         */
        private void addCar(JSONObject json) {
            double latitude = json.optDouble("flatitude");
            double longitude = json.optDouble("flongitude");
            LatLng point = new LatLng(latitude, longitude);
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_map_car);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            if (mBaiduMap != null)
                mBaiduMap.addOverlay(option);
        }
    }

}
