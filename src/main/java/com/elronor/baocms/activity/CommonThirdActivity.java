/*
 * Shows one portal page in a WebView. onCreate reads the "url" and "before_url" extras, and
 * showWebView then configures the view, seeds cookies for the page and loads the portal host plus
 * that path. The WebViewClient keeps portal links inside the view and hands dial links and every
 * other link to the system. After each page finishes, it copies the community_id and ele cookie
 * entries into Utils. Page scripts call back through the "jsObj" bridge to open the next page
 * screen, close this one, or start payment. A set Global.SHOPCART_REFRESH flag makes onResume
 * re-seed cookies and reload.
 */
package com.elronor.baocms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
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

public class CommonThirdActivity extends Activity implements
		android.view.View.OnClickListener {

	ImageView mBackIv, mShareIv;
	TextView mTitleTv;

	/**
	 * intent_url is the path appended to the portal host for every load and share; before_url is
	 * the path that, when a page asks to open it, closes this screen instead of opening a new one.
	 */
	String intent_url, before_url;
	/**
	 * web_title is set by onReceivedTitle and web_content by the page through getContent; both
	 * stay null until then and go to ShareActivity as they are.
	 */
	String web_title, web_content;
	private MyWebView mWebView = null;

	JavaScriptInterface myJavaScriptInterface;

	/**
	 * community_id and ele hold whole "name=value" cookie entries from the last finished page; ua
	 * holds the default user agent before the app suffix is added.
	 */
	String community_id, ele,ua;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		Log.e("++++Third+++", "++++Third+++");
		mWebView = (MyWebView) findViewById(R.id.first_web);
		mBackIv = (ImageView) this.findViewById(R.id.web_back);
		mShareIv = (ImageView) this.findViewById(R.id.web_share);
		mTitleTv = (TextView) this.findViewById(R.id.web_name);
		ProgressHUD.showLoadingMessage(this, "正在加载...", false);

		myJavaScriptInterface = new JavaScriptInterface(this);
		Intent i = this.getIntent();
		// getExtras() must be non-null here, and both values must be read before showWebView,
		// which uses intent_url for cookie seeding and the first load.
		intent_url = i.getExtras().getString("url");
		before_url = i.getExtras().getString("before_url");
		showWebView();

		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();

			 ua = mWebView.getSettings().getUserAgentString();

			// The suffix is joined with no separating space, so it runs straight onto the last
			// token of the default agent.
			mWebView.getSettings().setUserAgentString(
					ua + "BaoCmsAppAndroid");
			// LOAD_NO_CACHE sends every load to the network instead of reusing cached responses.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);

			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);

					web_title = title;
					mTitleTv.setText(title);
				}

			});

			mWebView.setWebViewClient(new WebViewClient() {

				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {

					// The number after the four-character "tel:" prefix is rebuilt into an
					// ACTION_DIAL intent, which is started only when CALL_PHONE is granted;
					// otherwise the tap does nothing.
					if (url.startsWith("tel:")) { // 如果是拨号申请
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ url.substring(4, url.length())));
						if (ActivityCompat.checkSelfPermission(
								CommonThirdActivity.this,
								Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
							startActivity(intent);
						}
					} else if (isPortalUrl(url)) {
						// 正常处理链接地址
						view.loadUrl(url);
					} else {
						// Other hosts and non-web schemes go to whichever app handles them; if no
						// app does, the exception is logged and the link is ignored.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}

					// Every branch returns true, so the WebView never follows a link on its own;
					// portal links load only through the explicit loadUrl.
					return true;
				}

				public void onPageFinished(WebView view, String url) {
					Log.i("-----------------",
							"------------------CommonThirdActivity--------------"
									+ url);

					CookieManager cookieManager = CookieManager.getInstance();
					String CookieStr = cookieManager.getCookie(url);

					// Example: "a=1; community_id=5; ele=x" splits on ";", and after trimming it
					// keeps "community_id=5" and "ele=x". Each match pushes both current values,
					// so the first push may carry a null ele.
					if (!Utils.isEmpty(CookieStr)) {
						String split[] = CookieStr.split(";");
						for (int i = 0; i < split.length; i++) {
							if (split[i].trim().startsWith("community_id")) {
								community_id = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false,
										false);
							} else if (split[i].trim().startsWith("ele")) {
								ele = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false,
										false);
							}
						}
					}

					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
			});

			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back is taken only on key-down and only while history exists; returning
					// false lets the activity handle it and close the screen.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
							&& mWebView.canGoBack()) {
						// 判断当前webview是否可以后退
						mWebView.goBack();
						// 如果可以，则goback
						return true;// 已处理
					}

					return false;// 未处理
				}
			});

			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

			// Cookie choice: a logged-in user's saved cookie, or Global.Dingwei_Cookie if that
			// user has none. Without a user, it uses Global.Cookie, or clears all cookies and then
			// uses Global.Dingwei_Cookie. The sync targets the same URL loaded below, so the
			// cookies are present on the first request.
			if (UserInfos.getInstance().isExist()) {

				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Log.e("userInfos.cookie", "1");
					Utils.synCookies(this, "http://www.cityportal.example" + intent_url,
							Global.Dingwei_Cookie);
				} else {
					Log.e("userInfos.cookie", "2");
					Utils.synCookies(this, "http://www.cityportal.example" + intent_url,
							UserInfos.getInstance().loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) {
					Utils.removeCookies(this);

					Utils.synCookies(this, "http://www.cityportal.example" + intent_url,
							Global.Dingwei_Cookie);
				} else {
					Log.e("userInfos.cookie", "Global.Cookie");
					Utils.synCookies(this, "http://www.cityportal.example" + intent_url,
							Global.Cookie);
				}

			}

			mWebView.loadUrl("http://www.cityportal.example" + intent_url);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True only for http or https with the portal host, ignoring case; a relative or schemeless
	 * URL gives a null scheme and so returns false.
	 */
	private static boolean isPortalUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "www.cityportal.example".equalsIgnoreCase(uri.getHost());
	}

	// javascript实现回调
	private class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void getContent(String content) {
			web_content = content;
		}

		/**
		 * If url equals before_url, this screen closes. Otherwise CommonFourActivity opens with
		 * before_url passed on, so the next screen applies the same rule. Any refresh_pre_page
		 * other than the literal "undefined" also sets SHOPCART_REFRESH and finishes, so the
		 * screen beneath reloads in its onResume.
		 */
		@JavascriptInterface
		public void HtmlcallJava(String url, String refresh_pre_page) {

			if (url.equals(before_url)) {
				CommonThirdActivity.this.finish();
			} else {
				Intent i = new Intent();
				i.setClass(CommonThirdActivity.this, CommonFourActivity.class);
				i.putExtra("before_url", before_url);
				i.putExtra("url", url);
				startActivity(i);
			}
			if (!refresh_pre_page.equals("undefined")) {
				Global.SHOPCART_REFRESH = true;
				CommonThirdActivity.this.finish();
			}
		}

		/**
		 * Finishing after the payment screen starts means going back from payment skips this page.
		 */
		@JavascriptInterface
		public void go_pay(String order_id, String mustMoney, String orderDetailUrl,
				String type) {
			Intent i = new Intent();
			i.setClass(CommonThirdActivity.this, OrderPayActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("mustMoney", mustMoney);
			i.putExtra("orderDetailUrl", orderDetailUrl);
			i.putExtra("type", type);
			startActivity(i);
			CommonThirdActivity.this.finish();
		}

		/**
		 * Same target and extras as go_pay; only the type value the page sends tells the two
		 * apart.
		 */
		@JavascriptInterface
		public void go_recharge(String order_id, String mustMoney,
				String orderDetailUrl, String type) {
			Intent i = new Intent();
			i.setClass(CommonThirdActivity.this, OrderPayActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("mustMoney", mustMoney);
			i.putExtra("orderDetailUrl", orderDetailUrl);
			i.putExtra("type", type);
			startActivity(i);
			CommonThirdActivity.this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared before reloading, so one refresh request reloads only the first
		// screen of this kind that resumes. When there is no user and no Global.Cookie, cookies
		// are not cleared here, unlike in showWebView.
		if (Global.SHOPCART_REFRESH == true) {

			Global.SHOPCART_REFRESH = false;
			if (UserInfos.getInstance().isExist()) {

				if (UserInfos.getInstance().loadAccount().cookie == null) {

					Utils.synCookies(this, "http://www.cityportal.example" + intent_url, Global.Dingwei_Cookie);
				}
				else {
					Utils.synCookies(this, "http://www.cityportal.example" + intent_url, UserInfos
							.getInstance().loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) {

					Utils.synCookies(this, "http://www.cityportal.example" + intent_url, Global.Dingwei_Cookie);
				} else {
					
					Utils.synCookies(this, "http://www.cityportal.example" + intent_url, Global.Cookie);
				}
			}
			mWebView.loadUrl("http://www.cityportal.example" + intent_url);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			this.finish();
			break;
		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			// Shares the full starting URL, not the page currently shown after in-view navigation.
			i.putExtra("url", "http://www.cityportal.example" + intent_url);
			startActivity(i);
			break;
		default:
			break;
		}
	}

}
