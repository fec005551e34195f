/*
 * Displays one web page in a WebView, loading the address from the launching intent's "url" extra.
 * onCreate wires the header views and calls showWebView. showWebView sets up a chrome client that
 * copies each page title into the header and web_title, a client that keeps navigation inside the
 * view, and a back-key handler, then enables JavaScript and DOM storage and loads intent_url.
 * onResume reloads that address when the shared Global.SHOPCART_REFRESH flag is set. The share
 * button passes the title, web_content and address to ShareActivity.
 */
package com.elronor.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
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

public class WebActivity extends Activity implements View.OnClickListener{

	
	ImageView mBackIv;
	ImageView mShareIv;
	TextView mTitleTv;
	String intent_url;
	String before_url;
	String community_id;
	String web_title;
	String ele;
    private MyWebView mWebView = null;
    String web_content;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		Log.e("++++Ten+++", "++++Ten+++");
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		ProgressHUD.showLoadingMessage(WebActivity.this, "正在加载...", false);
		Intent i = getIntent();
		// The launching intent must carry extras holding a "url" string; BannerPagerAdapter
		// supplies one.
		intent_url = i.getExtras().getString("url");
		showWebView();
		mBackIv.setOnClickListener(this);
		mShareIv.setOnClickListener(this);
		
	}
	

	
	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() 
	{
		// Any exception during setup is printed and swallowed, which leaves the page unloaded.
		try {
			mWebView.requestFocus();
			mWebView.getSettings().getUserAgentString();
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Runs as each page reports its title, so web_title stays null until the first title
			// arrives, and a share tapped before then sends no title.
			mWebView.setWebChromeClient(new WebChromeClient() {
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					mTitleTv.setText(title);
					web_title = title;
				}
			});

			
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{

					Log.e("url+++", "Web:url=" + url);
					// Returning false lets this WebView load the new address itself instead of
					// handing it to another app.
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) 
				{
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view, handler, error);
					Log.e("url+++", "onReceivedSslError");
					// Cancelling the handler stops loading any page whose certificate check fails,
					// so such pages are never displayed.
					handler.cancel();
				};
			});

			

			
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-down half of a back press is consumed, and only while page
					// history exists; otherwise false passes the key on so the activity handles
					// back as usual.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
							&& mWebView.canGoBack()) 
					{
						mWebView.goBack();
						return true;
					}
					return false;
				}
			});
			
			

			Log.e("url+++", "Web:intent_url=" + intent_url);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setAllowFileAccess(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBlockNetworkImage(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setDomStorageEnabled(true);

			mWebView.loadUrl(intent_url);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared flag is consumed here: clearing it first means one set triggers one reload,
		// and the account cookie from UserInfos is synced before the page loads again.
		if (Global.SHOPCART_REFRESH) {
			Global.SHOPCART_REFRESH = false;
			Utils.synCookies(WebActivity.this, "http://www.shop.example", UserInfos
					.getInstance().loadAccount().cookie);
			mWebView.loadUrl(intent_url);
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
			i.setClass(WebActivity.this, ShareActivity.class);
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			i.putExtra("url", intent_url);
			startActivity(i);
			break;
		}
	}

}
