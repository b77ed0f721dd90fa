/*
 * Collects free-text feedback and sends it to the server with the current user's id. The submit
 * click trims and checks the text. FeedbackRequest then shows a progress box, calls ServerAPI off
 * the main thread and parses the reply into a ResponseBean. Back on the main thread it dismisses
 * the box and shows one toast for a network problem, a server failure or success. The screen stays
 * open after a successful submit.
 */
package com.miririx.ride.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.utils.ProgressBox;
import com.miririx.ride.utils.ToastBox;

import jodd.util.StringUtil;

import org.json.JSONException;

public class FeedbackActivity extends BaseActivity {

	@ViewInject(R.id.txt_header)
	private TextView mTitle;
	@ViewInject(R.id.txt_content)
	private EditText mContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		mTitle.setText("意见反馈");
	}
	
	@OnClick(R.id.ivBack)
	public void onBackClick(View v){
		finish();
	}
	
	@OnClick(R.id.btn_submit)
	public void onSubmitClick(View v){
		// Trimming first means input made only of spaces is rejected by the blank check below
		// instead of being sent.
		String content = mContent.getText().toString().trim();
		if(StringUtil.isBlank(content)){
			ToastBox.show(this, "请输入您的意见或建议");
		}else{
			new FeedbackRequest().execute(content);
		}
	}

	private class FeedbackRequest extends AsyncTask<String, Void, ResponseBean<Object>> {
		@Override
		protected void onPreExecute() {
			ProgressBox.show(FeedbackActivity.this, "正在提交，请稍候...");
		}

		@Override
		protected ResponseBean<Object> doInBackground(String... params) {
			String content = params[0];
			int userId = RideAppContext.getInstance(FeedbackActivity.this).getUserId();
			String jsonStr = ServerAPI.getInstance().feedback(userId, content);
			// Stays null when the reply is not valid JSON, and onPostExecute treats that the same
			// as a network problem.
			ResponseBean<Object> response = null;
			try {
				response = new ResponseBean<Object>(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(ResponseBean<Object> response) {
			ProgressBox.disMiss();
			if (response == null || response.isNetProblem()) {
				ToastBox.show(FeedbackActivity.this, "网络不太稳定哦");
			} else {
				if (response.isFailure()) {
					ToastBox.show(FeedbackActivity.this, response.getMsg());
				} else {
					ToastBox.show(FeedbackActivity.this, "提交反馈成功");
				}
			}
		}
	}


}
