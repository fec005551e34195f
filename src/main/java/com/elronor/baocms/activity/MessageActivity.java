/*
 * Web page screen for a site-relative path received in the "url" intent extra, for example from
 * MainActivity's message notification. showWebView enables JavaScript and a marked user agent and
 * routes links: phone numbers go to the dialer, site pages stay here and others open in
 * WebActivity. It also syncs the session cookie from the saved account or Global before loading.
 * The page talks back through the jsObj bridge to open pages, pass share text or ask for login.
 * onResume reloads after a login that LoginActivity has flagged.
 */
package com.elronor.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.MyWebView;
import com.elronor.baocms.widget.ProgressHUD;

public class MessageActivity extends Activity implements View.OnClickListener {

	ImageView mBackIv, mShareIv;
	TextView mTitleTv;
	private MyWebView mWebView = null;
	JavaScriptInterface myJavaScriptInterface;
	String url;
	/**
	 * web_title comes from the page title callback and web_content from the page's getContent
	 * bridge call; both feed the share screen.
	 */
	String  web_title, web_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		myJavaScriptInterface = new JavaScriptInterface(this);
		ProgressHUD.showLoadingMessage(this, "正在加载...", false);
		Intent i = getIntent();
		// getExtras() requires the launching intent to carry extras; the path is later appended to
		// the site base, so it should begin with a slash.
		url = i.getExtras().getString("url");
		showWebView();
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();
			String ua = mWebView.getSettings().getUserAgentString();
			WebSettings webSettings = mWebView.getSettings();
			// Caching is turned off so each load asks the server again with the current cookies.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			// The appended marker lets the site tell it is being shown inside the Android app.
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back steps through the page history while there is any; returning false once
					// history runs out lets the activity handle back normally.
					if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
						mWebView.goBack(); // goBack()表示返回WebView的上一页面
						return true;
					} else {
						return false;
					}
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {

				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					if (url.startsWith("tel:")) {
						// The four-character prefix is stripped and added back, so "tel:123" dials
						// 123 in the dialer rather than calling directly.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
						startActivity(intent);
					} else if (Utils.isSiteUrl(url, "www.shop.example")) {
						view.loadUrl(url);
					} else { // 外站链接不带jsObj，交给WebActivity打开
						startActivity(new Intent(MessageActivity.this, WebActivity.class).putExtra("url", url));
					}
					// Returning true in every branch means the WebView never loads a URL on its
					// own; the branches above decide every navigation.
					return true;
				}

				public void onPageFinished(WebView view, String url) {
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// The page title fills the header and is kept as the share title.
					mTitleTv.setText(title);
					web_title = title;
				}
			});
			// Pages call the methods of JavaScriptInterface under the name jsObj.
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
			
			if (UserInfos.getInstance().isExist()) {
				// A saved account uses its own cookie, or Global.Dingwei_Cookie when it has none.
				// Without an account, Global.Cookie is used, or all WebView cookies are removed
				// when that is null.
				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Utils.synCookies(MessageActivity.this, "http://www.shop.example" + url, Global.Dingwei_Cookie);
				} else {
					Utils.synCookies(MessageActivity.this, "http://www.shop.example" + url, UserInfos.getInstance().loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) {
					Utils.removeCookies(this);
				} else {
					Utils.synCookies(MessageActivity.this, "http://www.shop.example" + url, Global.Cookie);
				}
			}
			mWebView.loadUrl("http://www.shop.example" + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set by a successful login in LoginActivity and cleared here. The page is
		// then reloaded under the new Global.Cookie.
		if (Global.SHOPCART_REFRESH) {
			Global.SHOPCART_REFRESH = false;
			Utils.synCookies(MessageActivity.this, "http://www.shop.example" + url, Global.Cookie);
			mWebView.loadUrl("http://www.shop.example" + url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			i.putExtra("url", "http://www.shop.example" + url);
			startActivity(i);
			break;
		}
	}

	private class JavaScriptInterface {

		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void HtmlcallJava(String url, String refresh_pre_page) {
			if (!url.equals("undefined")) {
				Intent i = new Intent();
				i.setClass(MessageActivity.this, CommonFirstActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
			if (!refresh_pre_page.equals("undefined")) {
				finish();
			}
		}

		@JavascriptInterface
		public void getContent(String content) {
			web_content = content;
		}
		
		@JavascriptInterface
		public void goLogin() {
			Intent i = new Intent();
			i.setClass(MessageActivity.this, LoginActivity.class);
			startActivity(i);
		}

	}
}
