/*
 * Shows one notice in a WebView by loading the server page for the id of the Message passed in the
 * message extra. A LoadingBox covers the WebView from the start of loading until the page
 * finishes. Without the extra, an empty Message is used, so the id in the URL comes from that
 * default object.
 */
package com.miririx.ride.activity;

import android.content.Intent;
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
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.bean.Message;
import com.miririx.ride.utils.LoadingBox;

import java.io.Serializable;

public class MessageDetailActivity extends BaseActivity {

	@ViewInject(R.id.pageerrLayout) private LinearLayout loadingView;
	private LoadingBox loadingBox;
	@ViewInject(R.id.txt_header) private TextView mHeader;
	@ViewInject(R.id.webView) private WebView mWebView;
	private Message message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);
		Intent intent = getIntent();
		Serializable tmp = intent.getSerializableExtra("message");
		message = tmp == null ? new Message() : (Message)tmp;
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView() {
		mHeader.setText("公告详情");
		loadingBox = new LoadingBox(this, mWebView, loadingView);
		loadingBox.start();
		// The notice id is appended as the id query parameter of the news/detail path passed to
		// getURL.
		String url = ServerAPI.getInstance().getURL("news/detail?id=" + message.getId());
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for each finished page load and ends the loading state that initView
				// started.
				loadingBox.over();
				super.onPageFinished(view, url);
			}
		});
	}


	@OnClick(R.id.ivBack)
	public void onBackClick(View v){
		finish();
	}
}
