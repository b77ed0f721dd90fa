/*
 * Shows the licence terms with the agree box pre-checked. Once the user agrees, it opens the
 * activity class passed in the cls extra and closes itself, so Back from that screen does not
 * return to the terms.
 */
package com.miririx.ride.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miririx.ride.R;
import com.miririx.ride.utils.ToastBox;

public class LicenceActivity extends BaseActivity {

	@ViewInject(R.id.cb_agree)
	private CheckBox mAgree;
	public static final int SUCCESS = 200;
	public static final int FAILURE = 300;

	private Class cls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licence);
		// The caller must supply the target class, as the register click in LoginActivity does; it
		// is used only when the agree button is pressed.
		cls = (Class) getIntent().getSerializableExtra("cls");
		ViewUtils.inject(this);
		mAgree.setChecked(true);
	}

	@OnClick(R.id.btnCancel)
	private void onCancelClick(View view) {
		finish();
	}

	@OnClick(R.id.btn_agree)
	public void onAgreeBtnClick(View view) {
		boolean isAgree = mAgree.isChecked();
		if (!isAgree) {
			ToastBox.show(this, "请先同意协议");
		} else {
			Intent intent = new Intent(this, cls);
			startActivity(intent);
			finish();
		}
	}
}
