/*
 * Shows an ad's link in a WebView, taking the AD from the "ad" intent extra. A loading view covers
 * the page until the WebView reports that the page has finished, and the back button closes the
 * screen.
 */
package com.miririx.ride.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.bean.AD;
import com.miririx.ride.utils.LoadingBox;

import java.io.Serializable;

/**
 * 广告详情
 */
public class AdDetailActivity extends BaseActivity {

    @ViewInject(R.id.txt_header)
    private TextView mHeader;
    @ViewInject(R.id.webView)
    private WebView mWebView;
    @ViewInject(R.id.pageerrLayout)
    private LinearLayout loadingView;//页面加载视图
    private LoadingBox loadingBox;

    private AD ad;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagedetail);

        Serializable info = getIntent().getSerializableExtra("ad");
        // A missing extra falls back to an empty AD instead of failing here.
        ad = info == null ? new AD() : (AD)info;

        // Must run before initView, because the annotated view fields stay null until injection.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        mHeader.setText("详情");

        loadingBox = new LoadingBox(this, mWebView, loadingView);
        loadingBox.start();

        mWebView.loadUrl(ad.getLink());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page load, including later navigation inside the WebView,
                // and only ever hides the loading view; it never shows an error state.
                loadingBox.over();
                super.onPageFinished(view, url);
            }
        });
    }

    @OnClick(R.id.ivBack)
    public void onBackClick(View v) {
        finish();
    }
}
