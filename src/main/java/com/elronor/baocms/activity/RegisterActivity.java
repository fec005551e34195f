/*
 * Registration form that validates phone, SMS code and password in that order and reports the
 * first missing field. getTitleText and submit are the points a subclass overrides; ForgetActivity
 * replaces them to reuse the same form for a password reset. Every server call goes through
 * RepoCallback. RepoCallback captures the cookie, closes the progress dialog, shows the server
 * message and calls onOk only on success.
 */
package com.elronor.baocms.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.model.LoginRepo;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.MD5;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.ProgressHUD;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册：手机号、短信验证码、密码
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageView mBackIv;
	private TextView mTitleTv, mGetCodeTv, mSubmitTv;
	EditText mAccountEt, mCodeEt, mPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mAccountEt = (EditText) findViewById(R.id.register_account);
		mCodeEt = (EditText) findViewById(R.id.register_code);
		mPasswordEt = (EditText) findViewById(R.id.register_password);
		mGetCodeTv = (TextView) findViewById(R.id.register_get_code);
		mSubmitTv = (TextView) findViewById(R.id.register_submit);

		mTitleTv.setText(getTitleText());
		mSubmitTv.setText(getTitleText());
		mBackIv.setOnClickListener(this);
		mGetCodeTv.setOnClickListener(this);
		mSubmitTv.setOnClickListener(this);
	}

	protected String getTitleText() {
		return "注册";
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, before the switch decides which button was
		// pressed.
		String account = mAccountEt.getText().toString();
		String code = mCodeEt.getText().toString();
		String password = mPasswordEt.getText().toString();
		switch (v.getId()) {
		case R.id.register_get_code:
			if (Utils.isEmpty(account)) {
				Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
			} else {
				// Requesting a code needs only the phone number; success does nothing beyond the
				// server message toast shown by RepoCallback.
				ApiModule.apiService().requestSms("index", "sms", "appv2", account, new RepoCallback() {
					@Override
					protected void onOk(LoginRepo repo) {
					}
				});
			}
			break;
		case R.id.register_submit:
			if (Utils.isEmpty(account)) {
				Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(code)) {
				Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(password)) {
				Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
			} else {
				// RepoCallback closes the loading dialog opened here on both success and failure,
				// so submit must report through a RepoCallback.
				ProgressHUD.showLoadingMessage(this, "正在提交...", false);
				submit(account, code, MD5.getMD5(password));
			}
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	protected void submit(String account, String code, String password) {
		ApiModule.apiService().requestRegister("index", "register", "appv2", account, code, password, new RepoCallback() {
			@Override
			protected void onOk(LoginRepo repo) {
				// Posts the plain string "RegisterOk" on the default EventBus for any String
				// subscriber, then closes the screen.
				EventBus.getDefault().post("RegisterOk");
				finish();
			}
		});
	}

	/** 显示网站返回的msg，ret为0时调用onOk */
	protected abstract class RepoCallback implements Callback<LoginRepo> {

		protected abstract void onOk(LoginRepo repo);

		@Override
		public void success(LoginRepo repo, Response response) {
			// Stores the first non-null cookie set; once stored, it is not replaced here.
			if (BaoCMSApplication.cookieStore == null) {
				BaoCMSApplication.cookieStore = Utils.getCookieString(response);
			}
			ProgressHUD.dismiss();
			Toast.makeText(RegisterActivity.this, "" + repo.msg, Toast.LENGTH_SHORT).show();
			if (repo.ret == 0) {
				onOk(repo);
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// A network failure only closes the dialog; no message is shown and onOk is not
			// called.
			ProgressHUD.dismiss();
		}
	}
}
