/*
 * Shows one DBCar record passed under the "info" extra, falling back to an empty DBCar, and shares
 * a link built from its id through ShareSDK's one-key share dialog.
 */
package com.miririx.ride.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.bean.DBCar;

import java.io.Serializable;

public class DBCarDetailActivity extends BaseActivity {

    @ViewInject(R.id.txt_header)
    private TextView mHeader;
    @ViewInject(R.id.txt_name)
    private TextView mName;
    @ViewInject(R.id.txt_mobile)
    private TextView mMobile;
    @ViewInject(R.id.txt_start_time)
    private TextView mStartTime;
    @ViewInject(R.id.txt_start)
    private TextView mStart;
    @ViewInject(R.id.txt_end)
    private TextView mEnd;
    @ViewInject(R.id.txt_comment)
    private TextView mComment;

    private DBCar dbCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydbcardetail);
        ViewUtils.inject(this);
        Serializable tmp = getIntent().getSerializableExtra("info");
        // The fallback lets initView call the getters without null checks when the extra is
        // missing.
        dbCar = tmp == null ? new DBCar() : (DBCar) tmp;
        initView();
    }

    private void initView() {
        mHeader.setText("搭便车详情");
        mName.setText(dbCar.getName());
        mMobile.setText(dbCar.getTel());
        mStartTime.setText(dbCar.getStartTime());
        mStart.setText(dbCar.getFroms());
        mEnd.setText(dbCar.getTos());
        mComment.setText(dbCar.getMark());
    }

    @OnClick(R.id.iv_header_share)
    public void onShareClick(View view){
        // ShareSDK is initialised on each click, before OnekeyShare is built and shown.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        // The link carries the record's id and is reused as the title link, content link and site
        // link.
        String url = "http://203.0.113.10/passenger/share?id=" + dbCar.getId();

        oks.setTitle("搭便车信息分享");
        oks.setTitleUrl(url);
        // The body text comes from the record's own shareMsg.
        oks.setText(dbCar.shareMsg());
        oks.setImageUrl("http://203.0.113.10/assets/index/icon_sfc.png");
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(this);
    }

    @OnClick(R.id.txt_back)
    public void onBackClick(View view){
        finish();
    }

}
