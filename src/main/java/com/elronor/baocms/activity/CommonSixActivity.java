/*
 * Shows one page of the site inside a WebView and bridges the page to native screens. The "url"
 * extra is a path appended to the site prefix, and the "before_url" extra is passed on to every
 * page opened from here. The page title fills the header and the share data. The community_id and
 * ele cookies are copied out after each page load. Page scripts call the jsObj bridge to close
 * this screen, open the next CommonSevenActivity, log in, pay or recharge. onResume reloads the
 * start page once whenever the shared Global.SHOPCART_REFRESH flag is set.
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

/**
 * Handles clicks for both header buttons, the back arrow and the share icon.
 */
public class CommonSixActivity extends Activity implements View.OnClickListener{

    /**
     * Path part of the start page, always appended to the same site prefix when loading, syncing
     * cookies and sharing.
     */
    String intent_url;
    /**
     * Target path that, when a page asks for it, closes this screen instead of opening a new one;
     * it is forwarded unchanged to each next screen.
     */
    String before_url;

    ImageView mBackIv;
    ImageView mShareIv;
    String web_title;
    String web_content;
    TextView mTitleTv;

    /**
     * Each holds a whole trimmed "name=value" cookie piece, and stays null until a loaded page
     * supplies that cookie.
     */
    String community_id,ele;

    private MyWebView mWebView = null;
    JavaScriptInterface myJavaScriptInterface ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);

        Log.e("++++Six+++","++++Six+++");
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);

        mWebView = (MyWebView)findViewById(R.id.first_web);
        // The loading message is shown before any page is requested, so it covers the first load.
        ProgressHUD.showLoadingMessage(CommonSixActivity.this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(this);

        Intent intent = getIntent();
        // Precondition: the starting intent must carry extras; getExtras() has no null check
        // before getString.
        intent_url = intent.getExtras().getString("url");
        before_url = intent.getExtras().getString("before_url");
        // Must run after mWebView and myJavaScriptInterface are set, because it registers the
        // interface and starts the load.
        showWebView();

        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView(){
        try{
            mWebView.requestFocus();
            String ua = mWebView.getSettings().getUserAgentString();
            // Every request from this view sends the WebView's default user agent with the app
            // marker appended directly after it.
            mWebView.getSettings().setUserAgentString(ua+"BaoCmsAppAndroid");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Kept in web_title so the share button sends the latest page title.
                    mTitleTv.setText(title);
                    web_title = title;
                }
            });

            // Set webView client
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // A tel: link opens the dialer, not a call: "tel:12345" becomes "12345" after
                    // the 4-character scheme is cut, then is rebuilt as "tel:12345".
                    if(url.startsWith("tel:")){
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+url.substring(4,url.length())));
                        startActivity(intent);
                    }else if (Utils.isSiteUrl(url, "www.portal.example")) {
                        view.loadUrl(url);
                    }else { // 外站链接不带jsObj，交给WebActivity打开
                        startActivity(new Intent(CommonSixActivity.this, WebActivity.class).putExtra("url", url));
                    }
                    // Returning true in every branch means the WebView never loads a URL on its
                    // own; site pages load only through the explicit view.loadUrl above.
                    return  true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i("-----------------", "------------------CommonSixActivity--------------"+url);
                    CookieManager cookieManager = CookieManager.getInstance();
                    // The cookie string has the form "ele=5; community_id=7"; splitting on ";" and
                    // trimming gives "ele=5" and "community_id=7", which fill ele and then
                    // community_id.
                    String CookieStr = cookieManager.getCookie(url);
                    if(!Utils.isEmpty(CookieStr)){
                        String[] cookieAry = CookieStr.split(";");
                        for(int i=0; i<cookieAry.length ; i++){
                            // Matching is by prefix of the trimmed piece, so any cookie whose name
                            // begins with these letters is taken. The community_id test runs
                            // first.
                            if(cookieAry[i].trim().startsWith("community_id")){
                                community_id = cookieAry[i].trim();
                                // Each match forwards the current pair with both flags false; the
                                // other value may still be null if its cookie has not been seen
                                // yet.
                                Utils.setBaocmsCookis(community_id,ele,false,false);
                            }else if(cookieAry[i].trim().startsWith("ele")){
                                ele = cookieAry[i].trim();
                                Utils.setBaocmsCookis(community_id,ele,false,false);
                            }
                        }
                    }
                    Utils.delay(1000);
                    super.onPageFinished(view, url);
                }
            });

            //监听手机回退按钮
            mWebView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The back key is consumed only while the WebView has history. Otherwise it
                    // returns false, so the activity's normal back handling runs.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            //设置JavaScript方法名称
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

            String url = "http://www.portal.example" + intent_url;
            // Cookies from the saved account are synced for the start URL before it is requested,
            // so the first load carries them.
            Utils.synCookies(CommonSixActivity.this, url, UserInfos.getInstance().loadAccount().cookie);
            mWebView.loadUrl("http://www.portal.example" + intent_url);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is process-wide and cleared before reloading, so only the first screen to
        // resume after it is set reloads.
        if(Global.SHOPCART_REFRESH){
            Global.SHOPCART_REFRESH = false;
            Utils.synCookies(CommonSixActivity.this, "http://www.portal.example" + intent_url, UserInfos.getInstance().loadAccount().cookie);
            mWebView.loadUrl("http://www.portal.example" + intent_url);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back :
                finish();
                break;
            // The title and content are whatever the page last supplied, and may be null. The
            // shared URL is always the start page, not the page now shown.
            case R.id.web_share :
                Intent intent = new Intent();
                intent.setClass(CommonSixActivity.this, ShareActivity.class);
                intent.putExtra("title",web_title);
                intent.putExtra("content",web_content);
                intent.putExtra("url","http://www.portal.example"+intent_url);
                startActivity(intent);
                break;
            default :
                break;
        }
    }

    /** js调用java */
    private class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void HtmlcallJava(String url,String refresh_pre_page) {
            // Asking for before_url closes this screen to return to that page. Any other path
            // opens it in CommonSevenActivity, carrying the same before_url.
            if(url.equals(before_url)){
                finish();
            }else {
                Intent intent =new Intent();
                intent.setClass(CommonSixActivity.this, CommonSevenActivity.class);
                intent.putExtra("before_url",before_url);
                intent.putExtra("url",url);
                startActivity(intent);
            }

            // A value other than the text "undefined" also closes this screen. For example,
            // HtmlcallJava("/a","1") opens "/a" and finishes this screen.
            if(!refresh_pre_page.equals("undefined")){
                finish();
            }
        }
        @JavascriptInterface
        public void getContent(String content) {
            // Stores the share text that onClick sends as "content".
            web_content = content;
        }
        @JavascriptInterface
        public void goLogin() {
            Intent intent = new Intent();
            intent.setClass(CommonSixActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        //支付
        @JavascriptInterface
        public void go_pay(String order_id,String mustMoney,String orderDetailUrl,String type) {
            Intent intent = new Intent();
            intent.setClass(CommonSixActivity.this, OrderPayActivity.class);
            intent.putExtra("order_id",order_id);
            intent.putExtra("mustMoney",mustMoney);
            intent.putExtra("orderDetailUrl",orderDetailUrl);
            intent.putExtra("type",type);
            startActivity(intent);
            finish();
        }
        //充值
        @JavascriptInterface
        public void go_recharge(String order_id,String mustMoney,String orderDetailUrl,String type) {
            Intent intent = new Intent();
            intent.setClass(CommonSixActivity.this, OrderPayActivity.class);
            intent.putExtra("order_id",order_id);
            intent.putExtra("mustMoney",mustMoney);
            intent.putExtra("orderDetailUrl",orderDetailUrl);
            intent.putExtra("type",type);
            startActivity(intent);
            finish();
        }
    }
}
