/*
 * Shows a shop detail page in a WebView for the shop_id extra. Links to the portal host load in
 * place, "tel:" links open the dialer, and every other link opens in WebActivity. Page JavaScript
 * reaches the activity through the object named jsObj: it can open CommonFirstActivity, close this
 * screen, or supply share text. The page title and that text are kept in web_title and web_content
 * and passed to ShareActivity when the share icon is tapped.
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
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.MyWebView;
import com.elronor.baocms.widget.ProgressHUD;

public class ShopActivity extends Activity implements View.OnClickListener {
	private WebView mWebView = null;
    ImageView mBackIv;
    ImageView mShareIv;
    TextView mTitleTv;
    String shop_id;
    String web_title;
    String web_content;
    JavaScriptInterface myJavaScriptInterface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
        mBackIv=(ImageView)findViewById(R.id.web_back);
        mShareIv=(ImageView)findViewById(R.id.web_share);
        mTitleTv=(TextView)findViewById(R.id.web_name);
		// The layout is shared with the generic web screen; the view is cast to MyWebView but used
		// only through the WebView API.
		mWebView = (MyWebView) findViewById(R.id.first_web);
		ProgressHUD.showLoadingMessage(this, "正在加载...", false);
		myJavaScriptInterface=new JavaScriptInterface(this);
		Intent i=getIntent();
		// shop_id must be in the launching intent; showWebView builds the page URL from it.
		shop_id=i.getExtras().getString("shop_id");
		showWebView();
        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView.requestFocus();
			String ua = mWebView.getSettings().getUserAgentString();
			// The marker is appended directly after the default user agent with no separator, so
			// the server sees one combined string.
			mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			// LOAD_NO_CACHE makes each page load go to the network.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					ShopActivity.this.setTitle("Loading...");
					ShopActivity.this.setProgress(progress);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// The page title is shown in the header and kept as the share title.
					mTitleTv.setText(title);
					web_title=title;
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The number after the 4-character "tel:" prefix is handed to the dialer, e.g.
					// "tel:12345" prefills 12345; the WebView itself does not navigate.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:"
										+ url.substring(4, url.length())));
						startActivity(intent);
					} else if (url.startsWith("http://map.baidu.com")) {
						Intent intent = new Intent();
						intent.setClass(ShopActivity.this, WebActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					} else if (isPortalUrl(url)) {
						view.loadUrl(url);
					} else {
						Intent intent = new Intent();
						intent.setClass(ShopActivity.this, WebActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
					// Always true, so the WebView never follows a link by itself; same-host pages
					// load only through the explicit view.loadUrl above.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
			});

			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// The back key first steps back through WebView history; once there is none,
					// false lets the activity handle back and close.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					} else {
						return false;
					}

				}
			});



			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			// Registered before loadUrl so the first page can already call jsObj.
			mWebView.addJavascriptInterface(myJavaScriptInterface,"jsObj");
			mWebView.loadUrl("http://www.portal.example/mobile/shop/detail/shop_id/" + shop_id + ".html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isPortalUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "www.portal.example".equalsIgnoreCase(uri.getHost());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.web_back:
				finish();
				break;
			case R.id.web_share:
				Intent i=new Intent();
                i.setClass(this, ShareActivity.class);
                // Title and content are whatever the page last reported, and are null if it has
                // reported nothing yet.
                i.putExtra("title",web_title);
                i.putExtra("content",web_content);
                startActivity(i);
				break;
			default:
				break;
		}
	}
	private class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void HtmlcallJava(String url,String refresh_pre_page) {
			if(!url.equals("undefined")){
				Intent i =new Intent();
				i.setClass(ShopActivity.this,CommonFirstActivity.class);
				i.putExtra("url",url);
				startActivity(i);
			}
			if(!refresh_pre_page.equals("undefined")){
				finish();
			}


		}
		@JavascriptInterface
		public void getContent(String content){
			// Share text supplied by the page; it overwrites any earlier value.
			web_content=content;
		}
	}
}
