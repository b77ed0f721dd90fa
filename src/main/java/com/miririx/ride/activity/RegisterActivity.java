/*
 * Registers a new user with a name, mobile number and image captcha. On open, CodeRequest fetches
 * a captcha, stores captcha and captchaId in code, and shows the captcha in mCodePic; tapping the
 * picture fetches another. Submitting validates the fields in order and then runs RegisterRequest,
 * which sends the typed answer with code's captchaId. On success the returned user goes to
 * RideAppContext and SharedPreferenceAPI and the screen closes. A captcha error triggers a fresh
 * captcha fetch.
 */
package com.miririx.ride.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.bean.Code;
import com.miririx.ride.bean.User;
import com.miririx.ride.utils.LoadingBox;
import com.miririx.ride.utils.ProgressBox;
import com.miririx.ride.utils.StringUtils;
import com.miririx.ride.utils.ToastBox;

import jodd.util.StringUtil;

import org.json.JSONException;

public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.txt_name)private EditText mName;
	@ViewInject(R.id.txt_mobile)private EditText mMobile;
	@ViewInject(R.id.txt_code)private EditText mCode;
	
	@ViewInject(R.id.img_code_pic)private ImageView mCodePic;
	
	@ViewInject(R.id.layout_main)private LinearLayout mLayoutMain;
	@ViewInject(R.id.pageerrLayout)private LinearLayout mLayoutLoading;
	
	private LoadingBox loadingBox;
	
	private String name,mobile,codeStr;
	private boolean isLoading = false;
	/**
	 * This placeholder is used until the first CodeRequest succeeds, so an early submit still has
	 * a Code to read a captchaId from.
	 */
	private Code code = new Code("","");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		ViewUtils.inject(this);
		
		initView();
	}

	private void initView() {
		
		loadingBox = new LoadingBox(this, mLayoutMain, mLayoutLoading);
		
		// The box is started and ended at once, without waiting for the captcha request below.
		loadingBox.start();// 开始加载
		loadingBox.over();
		new CodeRequest().execute();
		
	}
	
	
	@OnClick(R.id.btn_submit)
	public void onSubmitClick(View v){
		mobile = mMobile.getText().toString().trim();
		name = mName.getText().toString().trim();
		// Unlike the name and mobile, the captcha text is not trimmed before it is checked and
		// sent.
		codeStr = mCode.getText().toString();
		
		// Checks run in the order name, blank mobile, mobile format, then captcha. Only the first
		// failing check shows a toast and takes focus, and RegisterRequest starts only when all of
		// them pass.
		if (StringUtil.isBlank(name)) {
			ToastBox.show(this, "请输入您的名字");
			mName.requestFocus();
		} else if(StringUtil.isBlank(mobile)){
			ToastBox.show(this, "请输入手机号码");
			mMobile.requestFocus();
		} else if (!StringUtils.isMobileNumber(mobile)) {
			ToastBox.show(this, "请输入正确的手机号码");
			mMobile.requestFocus();
			// Selecting the whole mobile number lets the user type over it directly.
			mMobile.setSelection(0, mobile.length());
		} else if(StringUtil.isBlank(codeStr)) {
			ToastBox.show(this, "请输入验证码");
			mCode.requestFocus();
		} else {
			new RegisterRequest().execute();
		}
	}
	
	@OnClick(R.id.btn_cancel)
	public void onCancelClick(View v){
		finish();
	}
	
	@OnClick(R.id.img_code_pic)
	public void onCodeImgClick(View v){
		if (!isLoading) {
			new CodeRequest().execute();
		}
	}
	
	/**注册请求**/
	private class RegisterRequest extends AsyncTask<Void, Void, ResponseBean<User>> {
		@Override
		protected void onPreExecute() {
			ProgressBox.show(RegisterActivity.this, "正在注册...");
		}

		@Override
		protected ResponseBean<User> doInBackground(Void... arg0) {
			String captcha = codeStr;
			String captchaId = code.getCaptchaId();
			// The mobile number is sent as the account's user name.
			String userName = mobile;
			String responseStr = ServerAPI.getInstance().register(captcha,captchaId,userName,name);
			
			ResponseBean<User> responseBean = null;
			
			try {
				responseBean = new ResponseBean<User>(responseStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<User> responseBean) {
			
			ProgressBox.disMiss();

			if (responseBean != null && !responseBean.isNetProblem()) {
				if (responseBean.isFailure()) {
					
					try {
						// Any exception while reading errorType is swallowed, so the server's
						// message below is still shown.
						String errorType = responseBean.getString("errorType");
						if (StringUtil.equals(errorType, "captcha")) {// 图形码错误，刷新图形码
							if(isLoading) return;
							new CodeRequest().execute();
						}
					} catch (Exception e) {
						
					}
					
					ToastBox.show(RegisterActivity.this, responseBean.getMsg());
				} else {
					
					// A success reply without a user object is reported as a failed registration,
					// and the screen stays open.
					User user = responseBean.getData(User.class,"user");
					
					if(user == null) {
						ToastBox.show(RegisterActivity.this, "注册失败，请稍候重试");
					} else {
						RideAppContext.getInstance(RegisterActivity.this).setUser(user);
						SharedPreferenceAPI.getInstance(RegisterActivity.this).saveNameAndMobile(user.getName(),user.getUserName());
						
						ToastBox.show(RegisterActivity.this, "注册成功");
						finish();
					}
					
				}
			} else {
				ToastBox.show(RegisterActivity.this, "网络不太稳定哦");
			}
		}

	}
	
	/**请求验证码**/
	private class CodeRequest extends AsyncTask<Void, Void, ResponseBean<Object>> {
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected ResponseBean<Object> doInBackground(Void... arg0) {
			String jsonStr = ServerAPI.getInstance().getCode();
			ResponseBean<Object> responseBean = null;
			
			try {
				responseBean = new ResponseBean<Object>(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<Object> responseBean) {
			
			if (responseBean != null && !responseBean.isNetProblem()&&!responseBean.isFailure()) {
				// captcha is used as the image source given to BitmapUtils.display, and captchaId
				// pairs the typed answer with that image when registering.
				String captcha = responseBean.getData("captcha");
				String captchaId = responseBean.getData("captchaId");
				code = new Code(captcha,captchaId);
				if(mCodePic != null){
					BitmapUtils bitmapUtils = new BitmapUtils(RegisterActivity.this);
					bitmapUtils.display(mCodePic, captcha);
				}
			} else {
				// On failure code is left unchanged, so the previous captcha stays in use.
				ToastBox.show(RegisterActivity.this, "网络不太好哦，获取验证码失败");
			}

		}

	}
	
}
