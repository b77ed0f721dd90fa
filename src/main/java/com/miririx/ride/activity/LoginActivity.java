/*
 * Logs a user in with a mobile number and an image captcha. On opening, the screen fills in the
 * saved mobile and starts CodeRequest, which stores a captcha image URL and id in the code field;
 * tapping the image fetches a new pair. Submit validates the inputs into the mobile and codeStr
 * fields, and LoginRequest reads them on its background thread together with the captcha id. A
 * successful reply stores the user in RideAppContext, saves name and mobile to preferences and
 * closes the screen; onResume also closes it whenever a user is already logged in.
 */
package com.miririx.ride.activity;

import android.content.Intent;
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

public class LoginActivity extends BaseActivity{

	@ViewInject(R.id.txt_mobile) private EditText mMobile;
	@ViewInject(R.id.txt_code) private EditText mCode;
	@ViewInject(R.id.img_code_pic) private ImageView mCodePic;
	@ViewInject(R.id.pageerrLayout) private LinearLayout mLayoutLoading;
	@ViewInject(R.id.layout_main) private LinearLayout mLayoutMain;
	private LoadingBox loadingBox;
	private String codeStr;
	private String mobile;
	private boolean isLoading = false;
	/**
	 * Placeholder pair used until the first CodeRequest succeeds, so LoginRequest can read a
	 * captcha id without a null check.
	 */
	private Code code = new Code("","");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//若已登录，则不需要显示登录页面
		if(RideAppContext.getInstance(this).isLogin()){
			finish();
		}
	}

	private void initView() {
		loadingBox = new LoadingBox(this, mLayoutMain, mLayoutLoading);
		loadingBox.start();
		loadingBox.over();
		SharedPreferenceAPI api = SharedPreferenceAPI.getInstance(this);
		api.getName();
		mMobile.setText(api.getMobile());
		new CodeRequest().execute();
	}
	
	@OnClick(R.id.img_code_pic)
	public void onCodeImgClick(View v){
		if(!isLoading){
			new CodeRequest().execute();
		}
	}
	
	//注册点击时显示协议页面，协议页面再跳转到注册页面
	@OnClick(R.id.btn_register)
	public void onRegisterClick(View v){
		Intent intent = new Intent(this,LicenceActivity.class);
		Bundle bundle = new Bundle();
		Class cls = RegisterActivity.class;
		bundle.putSerializable("cls", cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@OnClick(R.id.btnCancel)
	public void onCancelClick(View v){
		finish();
	}
	
	@OnClick(R.id.btn_submit)
	public void onSubmitClick(View v){
		mobile = mMobile.getText().toString().trim();
		// Unlike the mobile, the captcha text is not trimmed, so any surrounding spaces reach the
		// server as typed.
		codeStr = mCode.getText().toString();
		// Checks run in the order blank mobile, mobile format, blank captcha. The first failure
		// shows a toast and moves focus to the field, and the request starts only when all three
		// pass.
		if (StringUtil.isBlank(mobile)) {
			ToastBox.show(this, "请输入手机号码");
			mMobile.requestFocus();
		} else if (!StringUtils.isMobileNumber(mobile)) {
			ToastBox.show(this, "请输入正确的手机号码");
			mMobile.requestFocus();
			// Selecting the whole number lets the user overwrite a wrong entry by typing.
			mMobile.setSelection(0,mobile.length());
		} else if (StringUtil.isBlank(codeStr)){
			ToastBox.show(this, "请输入验证码");
			mCode.requestFocus();
		} else {
			new LoginRequest().execute();
		}
	}
	
	private class LoginRequest extends AsyncTask<Void, Void, ResponseBean<User>>{
		@Override
		protected void onPreExecute(){
			ProgressBox.show(LoginActivity.this, "正在登录...");
		}

		@Override
		protected ResponseBean<User> doInBackground(Void... params) {
			String captcha = codeStr;
			String captchaId = code.getCaptchaId();
			String userName = mobile;
			String password = "";
			// The typed captcha is sent with the id from the latest successful CodeRequest, so a
			// refresh before submit pairs it with the newer image's id.
			String jsonStr = ServerAPI.getInstance().login(captcha,captchaId,userName,password);
			ResponseBean<User> response = null;
			try{
				response = new ResponseBean<User>(jsonStr);
			}catch (JSONException e){
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(ResponseBean<User> response){
			ProgressBox.disMiss();
			if (response == null || response.isNetProblem()) {
				ToastBox.show(LoginActivity.this, "网络不太稳定哦");
			} else {
				if (response.isFailure()) {
					try {
						// When the server marks the failure as a captcha error, a new captcha is
						// fetched so the next attempt uses a fresh image and id. Any exception
						// from reading errorType is swallowed so that the message toast below can
						// run.
						String errorType = response.getString("errorType");
						if (StringUtil.equals(errorType, "captcha")) {
							if(isLoading){
								return;
							}
							new CodeRequest().execute();
						}
					} catch (Exception e) {
					}

					ToastBox.show(LoginActivity.this, response.getMsg());
				} else {
					// A success reply without a parsable user object is reported as a failed login
					// rather than stored.
					User user = response.getData(User.class,"user");
					if(user==null){
						ToastBox.show(LoginActivity.this,"登录失败，请稍候重试");
					}else{
						RideAppContext.getInstance(LoginActivity.this).setUser(user);
						// The user's user name is saved as the mobile, and initView reads it back
						// to prefill the field next time.
						SharedPreferenceAPI.getInstance(LoginActivity.this).saveNameAndMobile(user.getName(), user.getUserName());
						finish();
					}
				}
			}
		}
	}
	
	
	private class CodeRequest extends AsyncTask<Void, Void, ResponseBean<Object>>{
		@Override
		protected void onPreExecute(){
		}
		
		@Override
		protected ResponseBean<Object> doInBackground(Void... params){
			String jsonStr = ServerAPI.getInstance().getCode();
			ResponseBean<Object> response = null;
			try{
				response = new ResponseBean<Object>(jsonStr);
			}catch (JSONException e){
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(ResponseBean<Object> response){
			if(response==null||response.isNetProblem()||response.isFailure()){
				ToastBox.show(LoginActivity.this, "网络不太好哦，获取验证码失败");
			}else{
				// The captcha value is treated as an image URL that BitmapUtils loads into
				// mCodePic, and the id is kept for the next LoginRequest.
				String codePicUrl = response.getData("captcha");
				String captchaId = response.getData("captchaId");
				code = new Code(codePicUrl,captchaId);
				if(mCodePic!=null){
					BitmapUtils bitmapUtils = new BitmapUtils(LoginActivity.this);
					bitmapUtils.display(mCodePic, codePicUrl);
				}
			}
		}
	}
}
