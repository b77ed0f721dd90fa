/*
 * Drives the side menu: it shows the user's name and the counts of published driver and passenger
 * rides, and opens the screen behind each menu item. onCreateView inflates the layout and lets
 * xUtils fill the @ViewInject fields and bind the @OnClick handlers, so those fields are usable
 * only after it runs. Each onResume first shows the cached values from RideAppContext. It then
 * starts PullPublishNumRequest, which fetches fresh counts off the main thread and, on success,
 * stores them through SharedPreferenceAPI and overwrites the two count labels. The main and logout
 * items assume the host activity is MainActivity.
 */
package com.miririx.ride.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.RideAppContext;
import com.miririx.ride.activity.FeedbackActivity;
import com.miririx.ride.activity.MainActivity;
import com.miririx.ride.activity.MessageListActivity;
import com.miririx.ride.activity.MyDBCarListActivity;
import com.miririx.ride.activity.MySFCarListActivity;
import com.miririx.ride.api.ResponseBean;
import com.miririx.ride.api.ServerAPI;
import com.miririx.ride.api.SharedPreferenceAPI;
import com.miririx.ride.utils.UpdateManager;

import org.json.JSONException;

public class MenuFragment extends Fragment {
	@ViewInject(R.id.txt_username)
	private TextView mUsername;
	/**
	 * This label holds driverNum and the next one holds passengerNum, whether the value comes from
	 * the cache in initView or from the server reply.
	 */
	@ViewInject(R.id.txt_sfcar_num)
	private TextView mSFCarNum;
	@ViewInject(R.id.txt_dbcar_num)
	private TextView mDBCarNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		// Must run before the view is returned: it assigns the three TextView fields and wires
		// every @OnClick method below to its menu item, and without it the fields stay null.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cached values go on screen first so the menu is filled at once; the request started next
		// may replace the counts when the server answers, or leave them as they are if it fails.
		initView();
		new PullPublishNumRequest().execute();
	}

	/**
	 * 初始化用户数据
	 */
	private void initView() {
		String name = RideAppContext.getInstance(getActivity()).getName();
		int driverNum = RideAppContext.getInstance(getActivity())
				.getDriverNum();
		int passengerNum = RideAppContext.getInstance(getActivity())
				.getPassengerNum();

		mUsername.setText(name + ",欢迎您!");
		// The empty-string concatenation turns the int into text, because TextView.setText(int)
		// would instead treat the number as a string resource id.
		mSFCarNum.setText("" + driverNum);
		mDBCarNum.setText("" + passengerNum);
	}

	/**
	 * Casts the host to MainActivity, so this fragment must be attached to that activity; any
	 * other host throws ClassCastException.
	 */
	@OnClick(R.id.menu_main)
	public void onMainClick(View view) {
		((MainActivity) getActivity()).toggleFragment();
	}

	@OnClick(R.id.menu_sfcar)
	public void onSFCarClick(View view) {
		Intent intent = new Intent(getActivity(), MySFCarListActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.menu_dbcar)
	public void onDBCarClick(View view) {
		Intent intent = new Intent(getActivity(), MyDBCarListActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.menu_message)
	public void onMessageClick(View view) {
		Intent intent = new Intent(getActivity(), MessageListActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.menu_share)
	public void onShareClick(View view) {
		// The SDK is initialised with the current activity on every click, before the share panel
		// is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("顺风车分享");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://203.0.113.10/");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("顺风车，一种全新的出行方式，从此再也不用担心我的出行啦。");
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl("http://203.0.113.10/assets/index/icon_sfc.png");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://203.0.113.10/");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://203.0.113.10/");
		// 启动分享GUI
		oks.show(getActivity());
	}

	@OnClick(R.id.menu_feedback)
	public void onFeedbackClick(View view) {
		Intent intent = new Intent(getActivity(), FeedbackActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.menu_version)
	public void onVersionClick(View view) {
		// 直接跳转到服务器检查版本信息(强制)
		new UpdateManager(getActivity(), true).check();
	}

	@OnClick(R.id.menu_logout)
	public void onLogoutClick(View view) {
		// Logs out through RideAppContext first, then toggles the menu through the host
		// MainActivity.
		RideAppContext.getInstance(getActivity()).logout();
		((MainActivity) getActivity()).toggleFragment();
	}

	/**
	 * 获取发布数量
	 */
	private class PullPublishNumRequest extends
			AsyncTask<Void, Void, ResponseBean<Object>> {

		@Override
		protected ResponseBean<Object> doInBackground(Void... params) {
			// Runs on a worker thread so that the publishCount network call does not block the UI;
			// the returned text is then parsed into a ResponseBean.
			int userId = RideAppContext.getInstance(getActivity()).getUserId();
			String txt = ServerAPI.getInstance().publishCount(userId);
			ResponseBean<Object> responseBean = null;
			try {
				responseBean = new ResponseBean<Object>(txt);
			} catch (JSONException e) {
				// A reply that cannot be parsed leaves responseBean null, which onPostExecute
				// treats like a failed request.
				e.printStackTrace();
			}
			return responseBean;
		}

		@Override
		protected void onPostExecute(ResponseBean<Object> result) {
			// Null, network-problem and failure results return early, so the labels keep the
			// cached counts that initView showed.
			if (result == null || result.isNetProblem() || result.isFailure()) {
				return;
			} else {
				try {
					// Both numbers are read before anything is saved: if passengerNum is missing,
					// getInt throws JSONException and neither the preferences nor the labels
					// change. For a reply with driverNum 3 and passengerNum 5, the labels become 3
					// and 5.
					int driverNum = result.getInt("driverNum");
					int passengerNum = result.getInt("passengerNum");
					SharedPreferenceAPI.getInstance(getActivity())
							.savePublishNum(driverNum, passengerNum);
					mSFCarNum.setText("" + driverNum);
					mDBCarNum.setText("" + passengerNum);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

}
