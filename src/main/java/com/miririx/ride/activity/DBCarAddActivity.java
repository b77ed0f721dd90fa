/*
 * Form for publishing a ride request. Typing in the start or end field asks for address
 * suggestions in the saved city. suggestionField records which field asked, so the asynchronous
 * result fills the right dropdown. The from and to buttons instead set mRequiredLoc, start a
 * single location request and write the resulting address into that field. The start time lives in
 * five int fields that the dialog updates and AddTask reads. onAddClick validates the inputs in a
 * fixed order and starts AddTask, which posts the request and, on success, opens
 * AroundSFCarListActivity with the returned record and closes this screen.
 */
package com.miririx.ride.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.privitra.demo.DateTimeDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.bean.DBCar;
import com.miririx.ride.utils.ProgressBox;
import com.miririx.ride.utils.StringUtils;
import com.miririx.ride.utils.ToastBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jodd.datetime.JDateTime;
import jodd.typeconverter.Convert;
import jodd.util.StringUtil;

import org.json.JSONException;

public class DBCarAddActivity extends BaseActivity implements OnGetSuggestionResultListener,
        OnGetGeoCoderResultListener, DateTimeDialog.DateTimeChange, BDLocationListener {

    @ViewInject(R.id.txt_start)
    private AutoCompleteTextView mStart;
    @ViewInject(R.id.txt_end)
    private AutoCompleteTextView mEnd;
    @ViewInject(R.id.txt_mobile)
    private EditText mMobile;
    @ViewInject(R.id.txt_contact)
    private EditText mName;
    @ViewInject(R.id.txt_start_time)
    private TextView mStartTime;
    @ViewInject(R.id.txt_people_cnt)
    private EditText mPeopleCnt;
    @ViewInject(R.id.txt_comment)
    private EditText mComment;



    /**
     * Read once in initView and passed as the city for every suggestion request.
     */
    private String city;
    private SuggestionSearch suggestionSearch;

    /**
     * Selected start time in JDateTime's terms; onStartTimeClick and AddTask feed these same
     * values back into a JDateTime, so they must stay in that form.
     */
    private int year, month, day, hour, min;
    private String startPlace, endPlace, name, mobile, comment;
    private int peopleCnt;

    /**
     * Both adapters are replaced on every suggestion result, so these fields always point at the
     * adapter currently attached to each input.
     */
    private ArrayAdapter<String> startAdapter, endAdapter;

    /**
     * Created in initView and destroyed in onDestroy; a forward-geocode result only shows its
     * address as a toast.
     */
    private GeoCoder geoCoder;
    private boolean geoFlag;
    private LatLng fLatLng,tLatLng;
    /**
     * The field whose text changed last. A suggestion result is written into this field's
     * dropdown, so if two fields are edited quickly, the later one gets it.
     */
    private AutoCompleteTextView suggestionField;

    /**
     * Unlike DBCarActivity, this client is not started in initView; only the from and to buttons
     * start it.
     */
    public LocationClient mLocClient = null;
    /**
     * Field that the next location fix is written into; it stays null until the from or to button
     * is pressed.
     */
    private AutoCompleteTextView mRequiredLoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbcar_add);
        // Must come before initView, which uses every injected view.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        city = SharedPreferenceAPI.getInstance(this).getCity();
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        startAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        mStart.setAdapter(startAdapter);
        endAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
        mEnd.setAdapter(endAdapter);
        // Each watcher fires on every edit, including setText from an item click or a location
        // fill, and each firing sends a new suggestion request.
        mStart.addTextChangedListener(new SuggestionWatcher(mStart));
        mEnd.addTextChangedListener(new SuggestionWatcher(mEnd));

        // The start time defaults to the current time; the fields below and the label are filled
        // from this same JDateTime, so they agree.
        JDateTime time = new JDateTime();
        year = time.getYear();
        month = time.getMonth();
        day = time.getDay();

        hour = time.getHour();
        min = time.getMinute();

        // Matches the "1" put in mPeopleCnt below, though onAddClick re-reads the text before it
        // is used.
        peopleCnt = 1;

        mStartTime.setText(StringUtils.dateFormat(time.convertToDate(), "yyyy-MM-dd HH:mm"));
        mPeopleCnt.setText("1");
        // fill saved contact info
        mName.setText(SharedPreferenceAPI.getInstance(this).getName());
        mMobile.setText(SharedPreferenceAPI.getInstance(this).getMobile());

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // A 600000 ms (10 minute) scan span; since onReceiveLocation stops the client on the first
        // callback, each button press still yields one fix.
        option.setScanSpan(10 * 60 * 1000);
        option.setAddrType("all");
        mLocClient.setLocOption(option);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The progress box is dismissed and the client stopped on every callback, even one with a
        // null location.
        ProgressBox.disMiss();
        mLocClient.stop();
        if (location != null && mRequiredLoc != null) {
            // getAddrStr gives the full address because initView set the address type to "all".
            mRequiredLoc.setText(location.getAddrStr());
        }
    }

    @OnClick(R.id.txt_from)
    public void onFromClick(View view){
        // The target must be set before start(), because onReceiveLocation reads it when the fix
        // arrives.
        mRequiredLoc = mStart;
        ProgressBox.show(this,"正在定位...");
        mLocClient.start();
    }

    @OnClick(R.id.txt_tos)
    public void onTosClick(View view){
        mRequiredLoc = mEnd;
        ProgressBox.show(this,"正在定位...");
        mLocClient.start();
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null)
            return;

        List<SuggestionResult.SuggestionInfo> list = suggestionResult.getAllSuggestions();

        List<String> tmpList = new LinkedList<>();
        if (list == null || list.isEmpty()) {
            list = new LinkedList<>();
        }
        for (SuggestionResult.SuggestionInfo t : list) {
            // key is the suggestion text shown in the dropdown and copied into the field when
            // picked.
            tmpList.add(t.key);
        }

        Log.d("test", "key:" + tmpList);

        // Compares identity with the two fields. If suggestionField is neither, the suggestions are
        // discarded.
        if (suggestionField == mStart) {
            // A new adapter: the field's own filter already ran on the old one and would hide these.
            startAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
            mStart.setAdapter(startAdapter);
            for (String t : tmpList) {
                startAdapter.add(t);
            }
            startAdapter.notifyDataSetChanged();
        } else if (suggestionField == mEnd) {
            // A new adapter: the field's own filter already ran on the old one and would hide these.
            endAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line);
            mEnd.setAdapter(endAdapter);
            for (String t : tmpList) {
                endAdapter.add(t);
            }
            endAdapter.notifyDataSetChanged();
        }
    }

    @OnItemClick(R.id.txt_start)
    public void onStartItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter currently attached, which is the newest one built in
        // onGetSuggestionResult; the setText below triggers another suggestion request through the
        // watcher.
        String info = (String) parent.getAdapter().getItem(position);
        mStart.setText(info);
    }

    @OnItemClick(R.id.txt_end)
    public void onEndItemClick(AdapterView<?> parent, View view, int position, long id) {
        String info = (String) parent.getAdapter().getItem(position);
        mEnd.setText(info);
    }

    @OnClick(R.id.txt_ok)
    public void onStartTimeClick(View view) {
        DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
        // The dialog opens on the current selection with seconds and milliseconds set to zero; the
        // choice comes back through onDateTimeChange.
        JDateTime time = new JDateTime(year, month, day, hour, min, 0, 0);
        dateTimeDialog.init(time.convertToCalendar());
        dateTimeDialog.setOnDateTimeChanged(this);
    }

    @Override
    public void onDateTimeChange(String dateTime) {
        // The dialog's string must match this pattern exactly; if parsing fails, the exception is
        // only logged and the previous time and label stay as they were.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(dateTime);
            JDateTime tmpDate = new JDateTime(date);

            year = tmpDate.getYear();
            month = tmpDate.getMonth();
            day = tmpDate.getDay();

            hour = tmpDate.getHour();
            min = tmpDate.getMinute();

            // The label leaves out seconds, while AddTask sends them, always as zero.
            mStartTime.setText(StringUtils.dateFormat(tmpDate.convertToDate(), "yyyy-MM-dd HH:mm"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.txt_back)
    public void onBackClick(View view){
        finish();
    }

    @OnClick(R.id.btn_reg)
    public void onRegisterClick(View view) {
        // Same hand-off as DBCarActivity.onAddClick: LicenceActivity gets the next screen's class
        // under "cls".
        Intent intent = new Intent(this, LicenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("cls",RegisterActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.btn_add)
    public void onAddClick(View view) {

        // Copied into fields because AddTask reads them on its worker thread instead of touching
        // the views.
        startPlace = mStart.getText().toString().trim();
        endPlace = mEnd.getText().toString().trim();
        name = mName.getText().toString().trim();
        mobile = mMobile.getText().toString().trim();
        String tPeopleCnt = mPeopleCnt.getText().toString().trim();
        comment = mComment.getText().toString().trim();

        try {
            // Non-numeric or empty text becomes 0, for example "abc" gives 0 and "3" gives 3; the
            // catch also maps any exception to 0, so both cases end at the people-count prompt
            // below.
            peopleCnt = Convert.toIntValue(tPeopleCnt, 0);
        } catch (Exception e) {
            peopleCnt = 0;
        }

        // Checks run in this order and stop at the first failure, which shows a toast and focuses
        // the field; AddTask starts only when every check passes.
        if (StringUtil.isBlank(startPlace)) {
            ToastBox.show(this, "请输入出发地");
            mStart.requestFocus();
        }  else if (StringUtil.isBlank(endPlace)) {
            ToastBox.show(this, "请输入目的地");
            mEnd.requestFocus();
        } else if (StringUtil.isBlank(name)) {
            ToastBox.show(this, "请输入联系人");
            mName.requestFocus();
        } else if(StringUtil.isBlank(mobile)){
            ToastBox.show(this, "请输入联系方式");
            mMobile.requestFocus();
        } else if (!StringUtils.isMobileNumber(mobile)) {
            ToastBox.show(this, "请输入正确的手机号");
            mMobile.requestFocus();
            // Selects the whole entry so that typing replaces it.
            mMobile.setSelection(0, mobile.length());
        } else if (peopleCnt == 0) {
            ToastBox.show(this, "请输入人数");
            mPeopleCnt.requestFocus();
            mPeopleCnt.setSelection(0, tPeopleCnt.length());
        } else {
            // A new task per submit, since an AsyncTask instance can be executed only once.
            new AddTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the search and geocoder instances created in initView, and stops a location
        // request still waiting for its fix.
        mLocClient.stop();
        suggestionSearch.destroy();
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        ToastBox.show(this, result.getAddress());
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    /**
     * Notes the field being typed in and asks for address suggestions in the saved city.
     */
    private class SuggestionWatcher implements TextWatcher {
        private AutoCompleteTextView field;

        SuggestionWatcher(AutoCompleteTextView field) {
            this.field = field;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Recorded before the request so that onGetSuggestionResult can send the asynchronous
            // answer to this field.
            suggestionField = field;
            suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(city).keyword(s.toString()));
        }
    }

    /**
     * Posts the form on a worker thread and, on the main thread, reports the outcome or moves on
     * to the results screen.
     */
    private class AddTask extends
            AsyncTask<Void, Void, ResponseBean<DBCar>> {

        @Override
        protected void onPreExecute() {
            ProgressBox.show(DBCarAddActivity.this, "正在提交...");
        }

        @Override
        protected ResponseBean<DBCar> doInBackground(Void... params) {
            int userId = RideAppContext.getInstance(DBCarAddActivity.this)
                    .getUserId();
            double flongitude = 0;
            double flatitude = 0;
            double tlongitude = 0;
            double tlatitude = 0;

            // Rebuilt from the five time fields with seconds at zero, then formatted with seconds
            // for the server.
            JDateTime time = new JDateTime(year, month, day, hour, min, 0, 0);
            String startTime = StringUtils.dateFormat(time.convertToDate(), "yyyy-MM-dd HH:mm:ss");

            String json = ServerAPI.getInstance().addDBCar(userId, name, mobile, peopleCnt, startTime, startPlace, flatitude, flongitude, endPlace, tlatitude, tlongitude, comment);

            ResponseBean<DBCar> bean = null;
            try {
                // A parse failure returns null, and onPostExecute reports it as a network problem.
                bean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<DBCar> bean) {
            ProgressBox.disMiss();

            // There are three outcomes: no response or a network problem gives a generic toast, a
            // failure shows the server's message, and success continues to the next screen.
            if (bean == null || bean.isNetProblem()) {
                ToastBox.show(DBCarAddActivity.this, "网络不太稳定哦");
            } else {
                if (bean.isFailure()) {
                    ToastBox.show(DBCarAddActivity.this, bean.getMsg());
                } else {
                    ToastBox.show(DBCarAddActivity.this, "发布成功");
                    // The created record is read from the "passenger" entry and passed on under
                    // "info".
                    DBCar info = bean.getData(DBCar.class,"passenger");
                    Intent intent = new Intent(DBCarAddActivity.this, AroundSFCarListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing means Back from the results screen does not return to the
                    // submitted form.
                    finish();
                }
            }
        }
    }
}
