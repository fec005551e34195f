/*
 * Hosts a shop site page in a web view as one step in a chain of web screens. It reads a relative
 * "url" and a "before_url" from the launching intent, seeds cookies for that address and loads it
 * under the site host. showWebView's clients route link taps, read cookies after each page and
 * keep the title. Page scripts call the inner interface registered as jsObj to open the next
 * screen, login or payment, or to finish. Image uploads use two request codes that
 * onActivityResult answers, and the share button reads web_title and web_content, which are filled
 * in from web callbacks.
 */
package com.elronor.baocms.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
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

import java.io.File;

public class CommonSecondActivity extends Activity implements View.OnClickListener {

	ImageView mBackIv, mShareIv;
	TextView mTitleTv;
	private MyWebView mWebView = null;
	/**
	 * Relative paths appended to the site host; before_url is passed on unchanged to the next
	 * screen and compared against in HtmlcallJava.
	 */
	String intent_url, before_url;
	/**
	 * community_id and ele hold whole trimmed "name=value" cookie entries taken in onPageFinished;
	 * web_title and web_content stay null until the page supplies them.
	 */
	String community_id, ele, web_title, web_content;
	JavaScriptInterface myJavaScriptInterface;

	/**
	 * Must differ from the Android 5 code below so onActivityResult can tell which pending
	 * callback to answer.
	 */
	private final static int REQUEST_FILE_PICKER = 1;

	public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
	/**
	 * Pending Uri[] callback from onShowFileChooser; set to null once answered so each request
	 * gets exactly one reply.
	 */
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	/**
	 * Pending single-Uri callback stored by the openFileChooser overloads and cleared after
	 * onActivityResult answers it.
	 */
	private ValueCallback<Uri> mFilePathCallback4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);

		Log.e("++++Second+++", "++++Second+++");
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		myJavaScriptInterface = new JavaScriptInterface(this);
		Intent i = getIntent();
		// getExtras() must be non-null or this throws; a missing "url" leaves intent_url null, and
		// string concatenation then puts "null" in the loaded address.
		intent_url = i.getExtras().getString("url");
		before_url = i.getExtras().getString("before_url");

		ProgressHUD.showLoadingMessage(this, "正在加载...", false);
		showWebView();
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		// Any exception during setup is only printed, leaving the web view partly configured while
		// the activity stays open.
		try {
			mWebView.requestFocus();
			String ua = mWebView.getSettings().getUserAgentString();
			// The suffix is appended directly to the default user agent string, with no separating
			// space.
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitleTv.setText(title);
					// Kept so the share button sends the title of whichever page is currently
					// shown.
					web_title = title;
				}

				// The three openFileChooser overloads share one body: each stores the callback and
				// opens a picker limited to images, ignoring acceptType and capture.
				public void openFileChooser(ValueCallback<Uri> filePathCallback) {
					mFilePathCallback4 = filePathCallback;
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
				}

				public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
					mFilePathCallback4 = filePathCallback;
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
				}

				public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
					mFilePathCallback4 = filePathCallback;
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
				}

				@Override
				public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
					openFileChooserImplForAndroid5(uploadMsg);
					return true;
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {
				// Every URL is handled here and true is always returned, so WebView never follows
				// a link by itself; the checks run in order, so a site URL that began with the map
				// prefix would still go to WebActivity. Example: "tel:123" gives substring "123"
				// and is rebuilt as "tel:123".
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 判断url是否包含拨打电话
					if (url.startsWith("tel:")) {
						// 将url格式化后使用ACTION_DIAL打开拨号界面，由用户确认拨打
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + url.substring(4, url.length())));
						startActivity(intent);
					} else if (url.startsWith("http://map.baidu.com")) {
						Intent i = new Intent();
						i.setClass(CommonSecondActivity.this, WebActivity.class);
						i.putExtra("url", url);
						startActivity(i);
					} else if (Utils.isSiteUrl(url, "www.shop.example")) {
						view.loadUrl(url);
					} else { // 外站链接不带jsObj，交给WebActivity打开
						startActivity(new Intent(CommonSecondActivity.this, WebActivity.class).putExtra("url", url));
					}
					// 消费当前监听事件
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					Log.i("-----------------", "------------------" + "CommonSecondActivity" + "--------------" + url);
					CookieManager cookieManager = CookieManager.getInstance();
					// Example: "a=1; community_id=5; ele=x" splits into three entries, and after
					// trimming "community_id=5" and "ele=x" are kept whole. Matching is by prefix,
					// and each match resends both current values, so the first call may pass a
					// null ele.
					String CookieStr = cookieManager.getCookie(url);
					if (!Utils.isEmpty(CookieStr)) {
						String[] split = CookieStr.split(";");
						for (int i = 0; i < split.length; i++) {
							if (split[i].trim().startsWith("community_id")) {
								community_id = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false, false);

							} else if (split[i].trim().startsWith("ele")) {
								ele = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false, false);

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
					// While the web history has a previous page, Back steps through it; at the
					// first page false lets the key fall through to the activity's own handling.
					if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
						mWebView.goBack(); // goBack()表示返回WebView的上一页面
						return true;
					}
					return false;
				}
			});

			// jsObj is registered before loadUrl so the first page's scripts can reach it.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

			// Cookie precedence: the stored account's cookie, else Global.Dingwei_Cookie; without
			// a stored account, Global.Cookie, else Dingwei_Cookie. Only that last case removes
			// existing cookies first.
			if (UserInfos.getInstance().isExist()) {
				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Log.e("userInfos.cookie", "1");
					Utils.synCookies(CommonSecondActivity.this, "http://www.shop.example" + intent_url, Global.Dingwei_Cookie);
				} else {
					Log.e("userInfos.cookie", "2");
					Utils.synCookies(CommonSecondActivity.this, "http://www.shop.example" + intent_url, UserInfos.getInstance().loadAccount().cookie);
				}
			} else { // 如果获取的本地登录信息为空则使用当前线程下的cookie

				if (Global.Cookie == null) {
					Utils.removeCookies(CommonSecondActivity.this);
					Utils.synCookies(CommonSecondActivity.this, "http://www.shop.example" + intent_url, Global.Dingwei_Cookie);
				} else {
					Log.e("userInfos.cookie", "Global.Cookie");
					Utils.synCookies(CommonSecondActivity.this, "http://www.shop.example" + intent_url, Global.Cookie);
				}

			}
			mWebView.loadUrl("http://www.shop.example" + intent_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fresh timestamped .jpg path is built on every result; only the single-Uri branch reads
		// it, and mkdirs creates the DCIM subfolder when absent.
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
		cameraDataDir.mkdirs();
		String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

		if (requestCode == REQUEST_FILE_PICKER) {
			if (mFilePathCallback4 != null) {
				// A cancelled pick or absent data gives null, which is still delivered so the
				// pending request ends.
				Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
				// The camera path is tried only when the result was OK yet carried no intent; if
				// that file exists, the media scanner is told about it.
				if (result == null && data == null && resultCode == RESULT_OK) {
					File cameraFile = new File(mCameraFilePath);
					if (cameraFile.exists()) {
						result = Uri.fromFile(cameraFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					}
				}
				mFilePathCallback4.onReceiveValue(result);
				mFilePathCallback4 = null;
			}
		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {

			if (mUploadMessageForAndroid5 != null) {
				// On cancel an empty array, not null, is sent; either way the callback is answered
				// once and dropped.
				Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
				if (result != null) {
					mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
				} else {
					mUploadMessageForAndroid5.onReceiveValue(new Uri[] {});
				}
				mUploadMessageForAndroid5 = null;
			}
		}
	}

	@TargetApi(21)
	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		// Stored before launching because onActivityResult reads it; a second chooser opened
		// before the first returns replaces it.
		mUploadMessageForAndroid5 = uploadMsg;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");

		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

		startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Global.SHOPCART_REFRESH is shared state reset before reloading, so only the first
		// resumed screen that sees it reloads. Cookie choice matches showWebView, except that no
		// cookies are removed here.
		if (Global.SHOPCART_REFRESH) {
			Global.SHOPCART_REFRESH = false;
			if (UserInfos.getInstance().isExist()) { // 如果获取的本地登录信息不为空则直接使用

				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Log.e("++++BaoCookie+++", "ele00=" + Global.Dingwei_Cookie);
					Utils.synCookies(CommonSecondActivity.this, "http://www.shop.example" + intent_url, Global.Dingwei_Cookie);
				} else {
					Log.e("++++BaoCookie+++", "ele11");
					Utils.synCookies(CommonSecondActivity.this, "http://www.shop.example" + intent_url, UserInfos.getInstance().loadAccount().cookie);
				}
			} else {

				if (Global.Cookie == null) {
					Log.e("++++BaoCookie+++", "ele33=" + Global.Dingwei_Cookie);
					Utils.synCookies(CommonSecondActivity.this, "http://www.shop.example" + intent_url, Global.Dingwei_Cookie);
				} else {
					Log.e("++++BaoCookie+++", "ele44");
					Utils.synCookies(CommonSecondActivity.this, "http://www.shop.example" + intent_url, Global.Cookie);
				}
			}
			mWebView.loadUrl("http://www.shop.example" + intent_url);

		}

	}

	@Override
	public void onClick(View v) {
		// Share sends the full page address with the title and content gathered from the page;
		// either may be null if the page never reported it.
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;

		case R.id.web_share:
			Intent i = new Intent();
			i.setClass(this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			i.putExtra("url", "http://www.shop.example" + intent_url);
			startActivity(i);
			break;
		}
	}

	/* 内部类，js调用anroid本地方法 */
	private class JavaScriptInterface {
		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void HtmlcallJava(String url, String refresh_pre_page) {
			Log.e("++++url+++", "url=" + url);
			Log.e("++++refresh_pre_page+++", "refresh_pre_page=" + refresh_pre_page);
			if (!url.equals("undefined")) {
				if (url.equals(before_url)) {// 如果跳转的上一个界面参数列表和当前的一样则直接结束当前界面

					finish();
				} else {
					Intent i = new Intent();
					i.setClass(CommonSecondActivity.this, CommonThirdActivity.class);
					i.putExtra("before_url", before_url);
					i.putExtra("url", url);
					startActivity(i);
				}
			}
			if (!refresh_pre_page.equals("undefined")) {
				finish();
			}
		}

		@JavascriptInterface
		public void getContent(String content) {
			// Read only by the share button; each call overwrites the previous value.
			web_content = content;
		}

		@JavascriptInterface
		public void goLogin() {
			Intent i = new Intent();
			i.setClass(CommonSecondActivity.this, LoginActivity.class);
			startActivity(i);
		}

		@JavascriptInterface
		public void go_pay(String order_id, String mustMoney, String orderDetailUrl, String type) {
			Intent i = new Intent();
			i.setClass(CommonSecondActivity.this, OrderPayActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("mustMoney", mustMoney);
			i.putExtra("orderDetailUrl", orderDetailUrl);
			i.putExtra("type", type);
			startActivity(i);
			finish();
		}

		@JavascriptInterface
		public void go_recharge(String order_id, String mustMoney, String orderDetailUrl, String type) {
			// Same hand-off as go_pay, with the arguments logged first.
			Log.e("go_recharge----1", "order_id==" + order_id);
			Log.e("go_recharge----1", "mustMoney==" + mustMoney);
			Log.e("go_recharge----1", "orderDetailUrl==" + orderDetailUrl);
			Log.e("go_recharge----1", "type==" + type);
			Intent i = new Intent();
			i.setClass(CommonSecondActivity.this, OrderPayActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("mustMoney", mustMoney);
			i.putExtra("orderDetailUrl", orderDetailUrl);
			i.putExtra("type", type);
			startActivity(i);
			finish();
		}

	}
}
