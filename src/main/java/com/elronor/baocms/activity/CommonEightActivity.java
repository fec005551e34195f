/*
 * Shows a site page whose path comes from the "url" extra, and carries a "before_url" extra that
 * the JavaScript bridge uses to step back. Before the first load and before any forced reload, the
 * stored account cookie is synced for the page URL. After each page finishes, the WebView's
 * cookies are scanned for community_id and ele entries, which are passed to Utils.setBaocmsCookis.
 * onResume reloads the page once when Global.SHOPCART_REFRESH is set. Page script can open the
 * next page in CommonNineActivity, close this screen, store share text or open LoginActivity.
 */
package com.elronor.baocms.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class CommonEightActivity extends Activity implements View.OnClickListener{
	   
	ImageView mBackIv;
	TextView mTitleTv;
	ImageView mShareIv;
	private MyWebView mWebView = null;
	String intent_url;
	String before_url;
    String ele;
    String community_id;
	String web_title;
	String web_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_first);
		Log.e("++++Eight+++", "++++Eight+++");
		mBackIv = (ImageView) findViewById(R.id.web_back);
		mShareIv = (ImageView) findViewById(R.id.web_share);
		mTitleTv = (TextView) findViewById(R.id.web_name);
		mWebView = (MyWebView) findViewById(R.id.first_web);
		ProgressHUD.showLoadingMessage(CommonEightActivity.this, "正在加载...", false);
        // The field it is assigned to is declared further down, next to the inner class.
        myJavaScriptInterface = new JavaScriptInterface(this);
		Intent i = getIntent(); 
		// A path appended to the fixed site root, so "/mobile/x.html" is loaded as that path on
		// the site host.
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
			String ua = mWebView.getSettings().getUserAgentString();
	    	mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.setWebChromeClient(new WebChromeClient() {
	            @Override
	            public void onReceivedTitle(WebView view, String title) {
	                super.onReceivedTitle(view, title);
	                mTitleTv.setText(title);
	                web_title = title;
	    		}
	        });
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every URL is handled here and true is always returned. tel: links open the
					// dialer, site URLs load in this view with jsObj present, and all others go to
					// WebActivity.
					if(url.startsWith("tel:")){
						Uri uri = Uri.parse("tel:" + url.substring(4,url.length()));
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}else if(Utils.isSiteUrl(url, "www.cms-portal.example")){
						view.loadUrl(url);
					}else{ // 外站链接不带jsObj，交给WebActivity打开
						startActivity(new Intent(CommonEightActivity.this, WebActivity.class).putExtra("url", url));
					}
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					Log.i("-----------------","------------------CommonEightActivity-------------"+url);
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    
                    if(!Utils.isEmpty(CookieStr)){
                    	// The cookie string has the form "a=1; b=2", so each piece is trimmed
                    	// before matching. The whole "name=value" pair is stored: "community_id=5;
                    	// ele=abc" sets community_id to "community_id=5" and ele to "ele=abc".
                    	// Each match calls setBaocmsCookis with both fields as they stand at that
                    	// moment. As a result, the first call may pass the other field as null or
                    	// as a value left from an earlier page.
                    	String str[] = CookieStr.split(";");
                    	for(int i=0;i<str.length;i++){
                    		if(str[i].trim().startsWith("community_id")){
                    			community_id = str[i].trim();
                    			Utils.setBaocmsCookis(community_id,ele, false, false);
                    		}else if(str[i].trim().startsWith("ele")){
                    			ele = str[i].trim();
                    			Utils.setBaocmsCookis(community_id,ele, false, false);
                    		}
                    	}
                    	
                    }
					Utils.delay(1000);
					super.onPageFinished(view, url);
				}
			});
			//点击后退按钮,让WebView后退一页
			mWebView.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
					return false;
				}
			});

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			//不用缓存，每次取最新的页面
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			//注册供js调用的接口
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");
		    // The account cookie is synced before loadUrl so the first request for this page
		    // already carries it.
		    Utils.synCookies(CommonEightActivity.this,"http://www.cms-portal.example"+intent_url,UserInfos.getInstance().loadAccount().cookie);
			mWebView.loadUrl("http://www.cms-portal.example"+intent_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static and shared. It is cleared before reloading, so later resumes do
		// nothing until something sets it again.
		if(Global.SHOPCART_REFRESH){
			Global.SHOPCART_REFRESH = false;
			Utils.synCookies(CommonEightActivity.this,"http://www.cms-portal.example"+intent_url,UserInfos.getInstance().loadAccount().cookie);
			mWebView.loadUrl("http://www.cms-portal.example"+intent_url);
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
			i.setClass(CommonEightActivity.this, ShareActivity.class);   
			i.putExtra("title", web_title);
			i.putExtra("content", web_content);
			// This is the first path from the Intent, not the page currently shown.
			i.putExtra("url", "http://www.cms-portal.example"+intent_url);
			startActivity(i);
			break;
		}

	}
    JavaScriptInterface myJavaScriptInterface;    


    private class JavaScriptInterface {   
        Context mContext;   
  
        /** Instantiate the interface and set the context */   
        JavaScriptInterface(Context c) {   
            mContext = c;   
        }   
           
        @JavascriptInterface   
        public void HtmlcallJava(String url,String refresh_pre_page) {   
        	// When the page asks for before_url, this screen closes and the previous screen shows
        	// again. Any other url opens CommonNineActivity, which receives the same before_url,
        	// so the whole chain keeps one return target. A refresh_pre_page other than the
        	// literal "undefined" then closes this screen as well.
        	if(url.equals(before_url)){
        		finish();
        	}else{
        		Intent i = new Intent();
        		i.setClass(CommonEightActivity.this, CommonNineActivity.class);
        		i.putExtra("before_url", before_url);
        		i.putExtra("url", url);
        		startActivity(i);
        	}
        	 if(!refresh_pre_page.equals("undefined")){
        		 finish();
        	 }
        }   
        
        @JavascriptInterface
        public void getContent(String content){
        	web_content = content;
        }
        
        @JavascriptInterface
        public void goLogin(){
        	Intent in = new Intent();
			in.setClass(CommonEightActivity.this, LoginActivity.class);
			startActivity(in);
        }

    }   
}
