/*
 * A form that lets a driver publish a ride offer. initView fills in defaults: the current time,
 * one seat, and the name and mobile stored in preferences. Tapping the start or end field starts
 * the location client, and the address it returns is written into whichever field mRequiredLoc
 * points at. Waypoints typed into a dialog are added to passList, which the adapter shows.
 * onAddClick checks the fields in order, and then AddTask sends start, waypoints and end as a JSON
 * array, along with the chosen time, and on success opens AroundDBCarListActivity with the
 * returned record.
 */
package com.miririx.ride.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.privitra.demo.DateTimeDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.adpter.PathAdapter;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.bean.Loc;
import com.miririx.ride.bean.SFCar;
import com.miririx.ride.utils.ProgressBox;
import com.miririx.ride.utils.StringUtils;
import com.miririx.ride.utils.ToastBox;
import com.miririx.ride.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jodd.datetime.JDateTime;
import jodd.typeconverter.Convert;
import jodd.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as both the date-time dialog callback and the location listener.
 */
public class SFCarAddActivity extends BaseActivity implements DateTimeDialog.DateTimeChange, BDLocationListener {
	@ViewInject(R.id.txt_car_type)
	private EditText mCarType;
	@ViewInject(R.id.txt_car_num)
	private EditText mCarNumber;
	@ViewInject(R.id.txt_car_color)
	private EditText mCarColor;
	@ViewInject(R.id.txt_people_cnt)
	private EditText mPeopleCnt;
	@ViewInject(R.id.txt_contact)
	private EditText mName;
	@ViewInject(R.id.txt_mobile)
	private EditText mMobile;
	@ViewInject(R.id.txt_end)
	private EditText mEnd;
	@ViewInject(R.id.txt_start)
	private EditText mStart;
	@ViewInject(R.id.txt_start_time)
	private TextView mStartTime;
	@ViewInject(R.id.txt_comment)
	private EditText mComment;
	@ViewInject(R.id.layout_pass)
	/** 途径 */
	private ListView mListView;
	/**
	 * Waypoints in the order they were entered; the adapter and AddTask share this list, and
	 * AddTask places its entries between start and end.
	 */
	private List<Loc> passList;

	/**
	 * onAddClick fills these fields when the user submits, and AddTask reads them later on its
	 * background thread.
	 */
	private String startPlace;
	private String endPlace;
	private String name;
	private String mobile;
	private String carColor;
	private String carNum;
	private String carType;
	private String comment;
	private int peopleCnt;
	
	public LocationClient mLocClient = null;
	/**
	 * The field that receives the next address; it is null until start or end is tapped, and while
	 * it is null the callback writes nothing.
	 */
	private EditText mRequiredLoc;
	
	/**
	 * The chosen departure time, first set to the current time and then replaced by
	 * onDateTimeChange; AddTask builds the time from these fields with seconds set to zero.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minutes;
	
	private PathAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfcar_add);
		ViewUtils.inject(this);
		
		initView();
	}

	private void initView() {
		passList = new LinkedList<Loc>();
		JDateTime time = new JDateTime();
		year = time.getYear();
		month = time.getMonth();
		day = time.getDay();
		hour = time.getHour();
		minutes = time.getMinute();
		// The label leaves out seconds, while the request sends them as 00.
		mStartTime.setText(StringUtils.dateFormat(time.convertToDate(), "yyyy-MM-dd HH:mm"));
		
		peopleCnt = 1;
		mPeopleCnt.setText("1");
		
		mName.setText(SharedPreferenceAPI.getInstance(this).getName());
		mMobile.setText(SharedPreferenceAPI.getInstance(this).getMobile());
		
		adapter = new PathAdapter(this, R.layout.item_loc, passList);
		
		mListView.setAdapter(adapter);
		
		mLocClient = new LocationClient(this);   
		mLocClient.registerLocationListener(this);  
		
		LocationClientOption option = new LocationClientOption();  
		option.setOpenGps(true); // 打开gps  
		option.setCoorType("bd09ll"); // 设置坐标类型  
		// The span is ten minutes, but the client only runs when onFromClick or onTosClick starts
		// it, and the first callback stops it.
		option.setScanSpan(1000 * 60 * 10);  
		option.setAddrType("all");
		// The client is not started here, so no locating happens until the user taps a field.
		mLocClient.setLocOption(option);
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public void onReceiveLocation(BDLocation location) {
		// The progress box is dismissed and the client stopped before the null checks, so even a
		// null fix closes the box.
		ProgressBox.disMiss();
		mLocClient.stop();
		if (location == null || mRequiredLoc == null)
			return;
		
		// This replaces whatever the user typed in the chosen field.
		mRequiredLoc.setText(location.getAddrStr());
	}

	public void onReceivePoi(BDLocation location) {
	}
	
	@Override
	protected void onDestroy() {
		// A fix still awaited is not delivered to the closed form.
		mLocClient.stop();
		super.onDestroy();
	}
	
	@OnClick(R.id.btn_back)
	public void onBackClick(View view) {
		finish();
	}
	
	@OnClick(R.id.txt_start)
	public void onFromClick(View view) {
		// Start and end share one client, so if both are tapped before a fix arrives, the address
		// goes to the field tapped last.
		mRequiredLoc = mStart;
		ProgressBox.show(this, "正在定位...");
		mLocClient.start();
	}
	
	@OnClick(R.id.txt_end)
	public void onTosClick(View view) {
		mRequiredLoc = mEnd;
		ProgressBox.show(this, "正在定位...");
		mLocClient.start();
	}
	
	@OnClick(R.id.btn_register)
	public void onRegisterClick(View view) {
		Intent intent = new Intent(SFCarAddActivity.this, LicenceActivity.class);
		Bundle extras = new Bundle();
		extras.putSerializable("cls", RegisterActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	@OnClick(R.id.btn_add_tip)
	public void onPassAddClick(View view) {
		final EditText inputPass = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("途径").setView(inputPass).setNegativeButton(
				"取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The text is not checked, so any entry, empty included, becomes a Loc
						// with zero coordinates.
						String pass = inputPass.getText().toString();
						passList.add(new Loc(
								pass, 0, 0));
						adapter.notifyDataSetChanged();
						// This runs after notifyDataSetChanged so the height is measured from the
						// updated rows.
						setListViewHeightBasedOnChildren();
					}
				});
		builder.show();
	}
	
	@OnClick(R.id.btn_add)
	public void onAddClick(View view) {
		startPlace = mStart.getText().toString().trim();
		endPlace = mEnd.getText().toString().trim();
		name = mName.getText().toString().trim();
		mobile = mMobile.getText().toString().trim();
		carColor = mCarColor.getText().toString().trim();
		carNum = mCarNumber.getText().toString().trim();
		carType = mCarType.getText().toString();
		String tPeopleCnt = mPeopleCnt.getText().toString().trim();
		comment = mComment.getText().toString().trim();
		try {
			// With 0 as the default, "3" gives 3 while "" or "abc" gives 0; the catch also maps
			// any exception to 0, and 0 then fails the seat check.
			peopleCnt = Convert.toIntValue(tPeopleCnt,
					0);
		} catch (Exception e) {
			peopleCnt = 0;
		}
		
		// The checks run in this order, and only the first failure shows a toast and moves focus;
		// AddTask runs only when every check passes.
		if (StringUtil.isBlank(startPlace)) {
			ToastBox.show(this, "请输入出发地");
			mStart.requestFocus();
		} else if (StringUtil.isBlank(endPlace)) {
			ToastBox.show(this, "请输入目的地");
			mEnd.requestFocus();
		} else if (StringUtil.isBlank(name)) {
			ToastBox.show(this, "请输入联系人");
			mName.requestFocus();
		} else if (StringUtil.isBlank(mobile)) {
			ToastBox.show(this, "请输入联系方式");
			mMobile.requestFocus();
		} else if (!StringUtils.isMobileNumber(mobile)) {
			ToastBox.show(this, "请输入正确的手机号");
			mMobile.requestFocus();
			// Selecting the whole entry means the user's next typing replaces it.
			mMobile.setSelection(0, mobile.length());
		} else if (StringUtil.isBlank(carType)) {
			ToastBox.show(this, "请输入您的车型");
			mCarType.requestFocus();
			mCarType.setSelection(0, carType.length());
		} else if (StringUtil.isBlank(carNum)) {
			ToastBox.show(this, "请输入您的车牌号");
			mCarNumber.requestFocus();
			mCarNumber.setSelection(0, carNum.length());
		} else if (StringUtil.isBlank(carColor)) {
			ToastBox.show(this, "请输入您车的颜色");
			mCarColor.requestFocus();
			mCarColor.setSelection(0, carColor.length());
		} else if (peopleCnt == 0) {
			ToastBox.show(this, "请输入可乘坐人数");
			mPeopleCnt.requestFocus();
			mPeopleCnt.setSelection(0, tPeopleCnt.length());
		} else {
			// AddTask reads the fields assigned above, so they have to be set before execute is
			// called.
			new AddTask().execute();
		}
	}
	
	@OnClick(R.id.layout_start_time)
	public void onStartTimeClick(View view) {
		DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
		// The stored fields go back into JDateTime with seconds and milliseconds at zero, using
		// the same month convention that getMonth returned in initView.
		JDateTime time = new JDateTime(year, month, day, hour, minutes, 0, 0);
		dateTimeDialog.init(time.convertToCalendar());
		dateTimeDialog.setOnDateTimeChanged(this);
	}

	@Override
	public void onDateTimeChange(String dateTime) {
        // The dialog's string has to match this pattern; a ParseException is only logged, leaving
        // the earlier time and label unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
			Date date = sdf.parse(dateTime);
			JDateTime tmpDate = new JDateTime(date);
			year = tmpDate.getYear();
			month = tmpDate.getMonth();
			day = tmpDate.getDay();
			hour = tmpDate.getHour();
			minutes = tmpDate.getMinute();
			mStartTime.setText(StringUtils
					.dateFormat(tmpDate.convertToDate(),
							"yyyy-MM-dd HH:mm"));
		} catch (ParseException e) {
			e.printStackTrace();
		}  
	}

	/**
	 * 动态设置listview的高度
	 */
	public void setListViewHeightBasedOnChildren() {
		Utility.setListViewHeightBasedOnChildren(mListView);
	}
	
	private class AddTask extends AsyncTask<Void, Void, ResponseBean<SFCar>> {
		@Override
		protected void onPreExecute() {
			ProgressBox.show(SFCarAddActivity.this, "正在提交...");
		}

		@Override
		protected ResponseBean<SFCar> doInBackground(Void... params) {
			int userId = RideAppContext.getInstance(SFCarAddActivity.this).getUserId();
			// The array holds start, then each waypoint in list order, then end, so two waypoints
			// give four entries.
			JSONArray arr = new JSONArray();
			Loc startLoc = new Loc(startPlace, 0, 0);
			Loc endLoc = new Loc(endPlace, 0, 0);
			arr.put(startLoc.toJson());
			for (Loc loc : passList) {
				arr.put(loc.toJson());
			}
			arr.put(endLoc.toJson());
			
			// The departure time is rebuilt from the stored fields and sent with seconds formatted
			// as 00.
			JDateTime time = new JDateTime(year, month, day, hour, minutes, 0, 0);
			String startTime = StringUtils
					.dateFormat(time.convertToDate(),
							"yyyy-MM-dd HH:mm:ss");
			String paths = arr.toString();
			
			String json = ServerAPI.getInstance().addSFCar(userId,name,mobile,startTime,carType,carNum,peopleCnt,carColor,comment,paths);
			ResponseBean<SFCar> bean = null;
			try {
				bean = new ResponseBean<SFCar>(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(ResponseBean<SFCar> bean) {
			ProgressBox.disMiss();
			// A null bean from a parse failure and a network problem both lead to the same network
			// toast.
			if (bean != null && !bean.isNetProblem()) {
				if (bean.isFailure()) {
					ToastBox.show(SFCarAddActivity.this, bean.getMsg());
				} else {
					ToastBox.show(SFCarAddActivity.this, "发布成功");
					// The record returned under "driver" goes to the list screen as "info", and
					// finish removes the form from the back stack.
					SFCar info = bean.getData(SFCar.class, "driver");
					Intent intent = new Intent(SFCarAddActivity.this, AroundDBCarListActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("info", info);
					intent.putExtras(extras);
					startActivity(intent);
					finish();
				}
			} else {
				ToastBox.show(SFCarAddActivity.this, "网络不太稳定哦");
			}
		}
	}
	
	
}
