/*
 * Login screen: it checks that both fields are filled, sends the user name with the password
 * passed through MD5.getMD5, and then loads the member profile before closing. requestLogin and
 * requestInfo are chained. The loading overlay opened by the first stays up until the second
 * answers or either call fails. Along the way it writes cookies, token-related account data and
 * several flags into Global, BaoCMSApplication and UserInfos, which MainActivity and
 * MessageActivity read later.
 */
package com.elronor.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.model.JHRepo;
import com.elronor.baocms.model.LoginRepo;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.notification.BaoCmsService;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.MD5;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.ProgressHUD;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends Activity implements View.OnClickListener {

	private ImageView mBackIv;
	private TextView mTitleTv, mLoginTv, mRegisterTv, mForgetpwdTv;
	/**
	 * Hold the last text read from the two fields when the login button was pressed.
	 */
	String username, password;
	EditText mUsernameEt, mPasswordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// Must stay paired with the unregister call in onDestroy so the bus does not keep a
		// finished activity subscribed.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mLoginTv = (TextView) findViewById(R.id.login_login);
		mRegisterTv = (TextView) findViewById(R.id.login_register);
		mForgetpwdTv = (TextView) findViewById(R.id.login_forget_password);
		mUsernameEt = (EditText) findViewById(R.id.login_username);
		mPasswordEt = (EditText) findViewById(R.id.login_password);

		mTitleTv.setText("登录");
		mBackIv.setOnClickListener(this);
		mForgetpwdTv.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mLoginTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {

		case R.id.login_login:
			username = mUsernameEt.getText().toString();
			password = mPasswordEt.getText().toString();
			// The user name is checked before the password, so with both fields empty only the
			// user-name toast appears.
			if (Utils.isEmpty(username)) {
				Toast.makeText(this, "用户名为空", Toast.LENGTH_SHORT).show();
			} else if (Utils.isEmpty(password)) {
				Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
			} else try {
				MD5 md5 = new MD5();
				// The value sent to the server is whatever getMD5 returns, not the raw password
				// text; any exception it throws is only printed and no request is sent.
				requestLogin(username, md5.getMD5(password));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.login_register:
			i.setClass(getApplicationContext(), RegisterActivity.class);
			startActivity(i);
			break;
		case R.id.login_forget_password:
			i.setClass(getApplicationContext(), ForgetActivity.class);
			startActivity(i);
			break;
		case R.id.title_back:
			finish();
			break;

		}

	}

	private void requestLogin(String username, String password) {
		// Not cancelable. It is dismissed by either failure callback, by a non-zero login result,
		// or by requestInfo once the profile call returns.
		ProgressHUD.showLoadingMessage(LoginActivity.this, "正在登录...", false);
		ApiModule.apiService().requestLogin("index", "login", "appv2", username, password, new Callback<LoginRepo>() {

			@Override
			public void success(LoginRepo jhRepo, Response response) {
				// The cookie from this response replaces any earlier one before ret is checked, so
				// even a rejected login overwrites BaoCMSApplication.cookieStore and
				// Global.Cookie.
				BaoCMSApplication.cookieStore = null;
				BaoCMSApplication.cookieStore = Utils.getLoginCookieString(response);
				Global.Cookie = BaoCMSApplication.cookieStore;
				Global.LOGIN_FIRST = true;
				if (jhRepo.ret == 0) {
					Toast.makeText(LoginActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
					// MessageActivity.onResume reads and clears this flag to re-sync cookies and
					// reload its page after a login.
					Global.SHOPCART_REFRESH = true;
					Intent i = new Intent();
					i.setClass(LoginActivity.this, BaoCmsService.class);
					startService(i);
					// The overlay is deliberately left showing here; requestInfo dismisses it.
					requestInfo(Global.token);
				} else {
					Toast.makeText(LoginActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
					ProgressHUD.dismiss();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				ProgressHUD.dismiss();
			}
		});

		
	}

	private void requestInfo(String token) {
		ApiModule.apiService().requestInfo("index", "info", "appv2", token, new Callback<JHRepo>() {

			@Override
			public void success(JHRepo jhRepo, Response response) {
				// The cookie is refreshed only when the login step already stored one, so a null
				// store stays null.
				if (BaoCMSApplication.cookieStore != null) {
					BaoCMSApplication.cookieStore = Utils.getLoginCookieString(response);
				}
				ProgressHUD.dismiss();
				if (jhRepo.ret == 0) {
					Global.msg = jhRepo.msg;
					// The server's profile object is extended with the session token, cookie and
					// push setting before it is saved. MessageActivity later takes its cookie from
					// this saved account.
					jhRepo.msg.token = Global.token;
					jhRepo.msg.cookie = Global.Cookie;
					jhRepo.msg.isPush = true;
					Global.userId = jhRepo.msg.member.user_id;
					UserInfos.getInstance().saveAccount(jhRepo.msg);
					// Global.goMine decides whether to reopen MainActivity; either way this screen
					// closes after a successful profile load.
					if (Global.goMine) {
						Intent i = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(i);
					}
					finish();
				} else {
					ProgressHUD.dismiss();
					Toast.makeText(LoginActivity.this, "" + jhRepo.msg, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void failure(RetrofitError error) {
				ProgressHUD.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(String event) {
		if (event.equals("RegisterOk")) {
			
		}
	}
}
