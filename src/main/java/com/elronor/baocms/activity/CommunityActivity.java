/*
 * Shows a community portal page in a WebView, much like the other page screens. It also tracks
 * whether the logged-in user's cookie holds a community_id. onCreate reads the "url" extra, and
 * showWebView configures the view, picks and syncs a cookie, then loads the page. Finished pages
 * copy community_id and ele cookie entries into Utils. The title callback decides whether to show
 * the change button, and onClick loads the change page when it is tapped. Page scripts use the
 * "jsObj" bridge to log in, report share content, or open the next screen, whose class depends on
 * isCommunity.
 */
package com.elronor.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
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

public class CommunityActivity extends Activity implements
		android.view.View.OnClickListener {
	ImageView mBackIv, mShareIv;
	TextView mTitleTv, mChangeTv;
	/**
	 * community_url is a path relative to the portal host; onReceivedTitle compares it with the
	 * change page path, and HtmlcallJava compares it with the index path.
	 */
	String community_url;
	String web_title, web_content;

	private MyWebView mWebView = null;
	
	JavaScriptInterface myJavaScriptInterface;
	
	/**
	 * community first holds the "community_id=..." entry from the user's cookie, and then only the
	 * text after "=".
	 */
	String community_id, ele,community;
	/**
	 * isCommunity is set only when the stored user cookie has a community_id entry; it stays false
	 * for guests. It gates the change button and the HtmlcallJava target.
	 */
	boolean isCommunity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		Log.e("++++Community+++", "++++Community+++");
		
		mBackIv = (ImageView) this.findViewById(R.id.web_back);
		mShareIv = (ImageView) this.findViewById(R.id.web_share);
		mTitleTv = (TextView) this.findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		mChangeTv = (TextView) findViewById(R.id.web_change);

		// Hidden until onReceivedTitle decides; the loading page must report a title before the
		// button can appear.
		mChangeTv.setVisibility(View.GONE);
		
		ProgressHUD.showLoadingMessage(this, "正在加载...", false);
		myJavaScriptInterface = new JavaScriptInterface(this);
		
		Intent i = getIntent();
		community_url = i.getExtras().getString("url");
		// Must follow reading community_url, which showWebView uses for the cookie sync and the
		// load.
		showWebView();
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
		mChangeTv.setOnClickListener(this);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();
			String ua = mWebView.getSettings().getUserAgentString();

			WebSettings webSettings = mWebView.getSettings();
			
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDefaultZoom(ZoomDensity.FAR);//网页缩放密度
			webSettings.setDefaultTextEncodingName("utf-8");//网页采用的编码格式
			mWebView.getSettings().setUserAgentString(
					ua + "BaoCmsAppAndroid");
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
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

			mWebView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view,String url) {

					// ACTION_DIAL only opens the dialer, so the number after "tel:" is passed
					// straight through.
					if (url.startsWith("tel:")) { // 如果是拨号申请
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ url.substring(4, url.length())));
						startActivity(intent);
					} else if (isPortalUrl(url)) {
						// 正常处理链接地址
						view.loadUrl(url);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}

					// Returning true in every branch means only the explicit loadUrl ever loads a
					// portal link.
					return true;
				}

				public void onPageFinished(WebView view, String url) {
					Log.i("-----------------",
							"------------------CommunityActivity--------------"
									+ url);

					CookieManager cookieManager = CookieManager.getInstance();
					String CookieStr = cookieManager.getCookie(url);

					// Example: "community_id=5; ele=x" yields "community_id=5" and then "ele=x".
					// Each match pushes both current values, so the first push carries the ele
					// from an earlier page, or null.
					if (!Utils.isEmpty(CookieStr)) {
						String split[] = CookieStr.split(";");
						for (int i = 0; i < split.length; i++) {
							if (split[i].trim().startsWith("community_id")) 
							{
								community_id = split[i].trim();
								Utils.setBaocmsCookis(community_id, ele, false, false);
								Log.e("++++community_id+++", "community_id="+community_id);
							} 
							else if (split[i].trim().startsWith("ele")) {
								ele = split[i].trim();
								Log.e("++++ele+++", "ele="+ele);
								Utils.setBaocmsCookis(community_id, ele, false, false);
							}
						}
					}
					
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitleTv.setText(title);

					web_title = title;

					// The check uses community_url, the starting path, so in-view navigation
					// doesn't change the outcome. Once shown, the button stays until onClick hides
					// it.
					if (community_url
							.equals("/mobile/community/index/change/1.html")) {
						mChangeTv.setVisibility(View.GONE);
					} else {
						if (isCommunity) {
							mChangeTv.setVisibility(View.VISIBLE);
						}
					}

				}

			});

			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

			
			if (UserInfos.getInstance().isExist()) {
				if (UserInfos.getInstance().loadAccount().cookie == null) {

					Utils.synCookies(this, "http://www.cityportal.example" + community_url, Global.Dingwei_Cookie);

				} else {
					
					// Scans the stored cookie for a community_id entry; if several match, the last
					// one wins.
					String split[] = UserInfos.getInstance().loadAccount().cookie.split(";");
					for (int i = 0; i < split.length; i++) {
						if (split[i].trim().startsWith("community_id")) {
							isCommunity=true;
							community = split[i].trim();
						
						} 
					}
					// Example: "community_id=12" becomes "12", so the cookie is synced for the
					// detail page of community 12, but the page loaded below is still
					// community_url.
					if( isCommunity){
						community = community.split("=")[1];
						Utils.synCookies(this,"http://www.cityportal.example" + "/mobile/community/detail/community_id/"+community+".html"
								,UserInfos.getInstance().loadAccount().cookie);
					}
					else{
					
						Utils.synCookies(this, "http://www.cityportal.example" + community_url, UserInfos.getInstance()
							.loadAccount().cookie);
					}
				}
			} else {
				// A guest with no Global.Cookie gets every cookie cleared and none synced, so the
				// page loads without cookies.
				if (Global.Cookie == null) {

					Utils.removeCookies(this);
				} else {

					Utils.synCookies(this, "http://www.cityportal.example" + community_url, Global.Cookie);
				}
			}
			mWebView.loadUrl("http://www.cityportal.example" + community_url);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * True only for http or https URLs with the portal host, ignoring case; a relative URL has no
	 * scheme and returns false.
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
		 * This screen stays open, so leaving login returns here.
		 */
		@JavascriptInterface
		public void goLogin() {
			Intent i = new Intent();
			i.setClass(CommunityActivity.this, LoginActivity.class);
			startActivity(i);
		}

		/**
		 * The literal "undefined" means no navigation. A user with a community opens
		 * CommonFirstActivity from the index path; every other case opens another
		 * CommunityActivity. Only url is passed on. A refresh_pre_page other than "undefined" just
		 * finishes this screen, without setting SHOPCART_REFRESH.
		 */
		@JavascriptInterface
		public void HtmlcallJava(String url, String refresh_pre_page) {
			
			if(!url.equals("undefined")){
				Intent i  = new Intent();

				Log.e("++++111isCommunity+++", "" +isCommunity);
				Log.e("++++url+++", community_url);
				if(isCommunity){
					if(community_url.equals("/mobile/community/index.html")){
						Log.e("++++111Deatail+++", "++++Deatail+++");
						i.setClass(CommunityActivity.this,CommonFirstActivity.class);
					}else
					{
						Log.e("++++111First+++", "++++First+++");
						i.setClass(CommunityActivity.this,CommunityActivity.class);
					}
				}else
				{
					Log.e("++++111First+++", "++++First+++");
					i.setClass(CommunityActivity.this,CommunityActivity.class);
				}
					i.putExtra("url", url);
					
					startActivity(i);
				}
			
			if(!refresh_pre_page.equals("undefined")){	
				CommunityActivity.this.finish();
			}
		}


	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared before the reload, so the refresh happens once. A guest with no
		// Global.Cookie gets Global.Dingwei_Cookie here instead of having cookies cleared.
		if (Global.SHOPCART_REFRESH == true) {

			Global.SHOPCART_REFRESH = false;
			if (UserInfos.getInstance().isExist()) {

				if (UserInfos.getInstance().loadAccount().cookie == null) {
					Log.e("++++BaoCookie+++", "ele00="+ Global.Dingwei_Cookie);
					Utils.synCookies(this, "http://www.cityportal.example" + community_url, Global.Dingwei_Cookie);
				}
				else {
					Log.e("++++BaoCookie+++", "ele11");
					Utils.synCookies(this, "http://www.cityportal.example" + community_url, UserInfos
							.getInstance().loadAccount().cookie);
				}
			} else {
				if (Global.Cookie == null) {
					Log.e("++++BaoCookie+++", "ele22="+Global.Dingwei_Cookie);
					Utils.synCookies(this, "http://www.cityportal.example" + community_url, Global.Dingwei_Cookie);
				} else {
					Log.e("++++BaoCookie+++", "ele33");
					Utils.synCookies(this, "http://www.cityportal.example" + community_url, Global.Cookie);
				}
			}
			mWebView.loadUrl("http://www.cityportal.example" + community_url);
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
			i.putExtra("url", "http://www.cityportal.example" + community_url);
			startActivity(i);
			break;
		// Syncs the logged-in user's cookie for the change page, loads it, and hides the button.
		// The button is only shown when isCommunity, which requires a stored user cookie.
		case R.id.web_change:
			Utils.synCookies(this, "http://www.cityportal.example"
					+ "/mobile/community/index/change/1.html",
					UserInfos.getInstance().loadAccount().cookie);
			mWebView.loadUrl("http://www.cityportal.example" + "/mobile/community/index/change/1.html");
			mChangeTv.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
