/*
 * Presents one site page in a WebView and routes its script calls into app navigation, as a step
 * in a chain of similar screens leading to CommonTenActivity. onCreate reads the path and previous
 * path from the Intent. showWebView sets up the view, registers the "jsObj" bridge, passes the
 * account cookie to Utils.synCookies and loads the site host plus the path. This screen's bridge
 * offers only forward or back navigation, page content capture and login, with no payment calls.
 * onResume reloads the page once when Global.SHOPCART_REFRESH has been set elsewhere, clearing it
 * first.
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

public class CommonNineActivity extends Activity implements View.OnClickListener{

    ImageView mBackIv,mShareIv;
    TextView mTitleTv;
    /**
     * intent_url is the path added to the site host, and before_url is forwarded unchanged.
     * web_title and web_content go to the share screen. community_id and ele keep the latest full
     * "name=value" cookie entries across page loads.
     */
    String intent_url,web_title,before_url,community_id,ele,web_content;

    private MyWebView mWebView = null;
    JavaScriptInterface myJavaScriptInterface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);

        Log.e("++++Nine+++","++++Nine+++");
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);

        mWebView =(MyWebView) findViewById(R.id.first_web);
        ProgressHUD.showLoadingMessage(this, "正在加载...", false);
        myJavaScriptInterface = new JavaScriptInterface(this);

        Intent i = getIntent();

        // Requires a non-null extras bundle; "url" holds a path like "/m/a", with the host added
        // when loading.
        intent_url = i.getExtras().getString("url");
        before_url = i.getExtras().getString("before_url");

        showWebView();

        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);

    }
    private class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void HtmlcallJava(String url,String refresh_pre_page) {
            if(url.equals(before_url)){
                finish();
            }else {
                Intent i = new Intent();
                i.setClass(CommonNineActivity.this, CommonTenActivity.class);
                i.putExtra("before_url",before_url);
                i.putExtra("url",url);
                startActivity(i);
            }
            if(!refresh_pre_page.equals("undefined")){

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
            i.setClass(CommonNineActivity.this, LoginActivity.class);
            startActivity(i);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {

            mWebView.requestFocus();
            //在默认的userAgent后面添加我们自定义的内容 标识是客户端
            String currentUserAgent = mWebView.getSettings().getUserAgentString();
            mWebView.getSettings().setUserAgentString(currentUserAgent + "BaoCmsAppAndroid");

            // LOAD_NO_CACHE sends each load, including the onResume reload, to the network.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    //展示网页标题
                    mTitleTv.setText(title);
                    // Used by the share screen; null before the first title.
                    web_title =title;

                }
            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // The number after the 4-character "tel:" is rebuilt into a dial Intent, e.g.
                    // "tel:12345" to "tel:12345", which only opens the dialer.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + url.substring(4, url.length())));
                        startActivity(intent);
                    } else if (Utils.isSiteUrl(url, "www.cms-portal.example")) {
                        view.loadUrl(url);
                    } else { // 外站链接不带jsObj，交给WebActivity打开
                        startActivity(new Intent(CommonNineActivity.this, WebActivity.class).putExtra("url", url));
                    }

                    // Always returning true means the WebView never loads a link itself; site
                    // links go through the loadUrl above.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    Log.i("-----------------", "------------------CommonNineActivity--------------"+url);

                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);

                    // Trimmed ";"-separated entries are matched by name prefix, community_id
                    // first. Each match saves the full "name=value" text and calls
                    // Utils.setBaocmsCookis with both current values, where the other may still be
                    // null.
                    if (!Utils.isEmpty(CookieStr)) {
                        String[] split = CookieStr.split(";");
                        for (int i = 0; i < split.length; i++) {
                            if (split[i].trim().startsWith("community_id")) {
                                community_id = split[i].trim();
                                Utils.setBaocmsCookis(community_id, ele,false,false);
                            } else if (split[i].trim().startsWith("ele")) {
                                ele = split[i].trim();
                                Utils.setBaocmsCookis(community_id, ele,false,false);
                            }

                        }
                    }
                    Utils.delay(1000);// 延时1秒
                    super.onPageFinished(view, url);

                }

            });

            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back walks page history first; with none left, returning false lets the
                    // activity close.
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
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Added before the first loadUrl so that page already has jsObj.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

            // Runs before the first load, for the same URL, with the saved account's cookie.
            Utils.synCookies(CommonNineActivity.this,"http://www.cms-portal.example" + intent_url, UserInfos.getInstance().loadAccount().cookie);
            mWebView.loadUrl("http://www.cms-portal.example" + intent_url);



        } catch (Exception e) {
            // A setup exception is only printed, and the screen keeps whatever was set before it.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means a single set causes one reload here.
        if (Global.SHOPCART_REFRESH == true) {
            Global.SHOPCART_REFRESH = false;
            Utils.synCookies(CommonNineActivity.this,"http://www.cms-portal.example" + intent_url, UserInfos.getInstance().loadAccount().cookie);
            mWebView.loadUrl("http://www.cms-portal.example" + intent_url);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.web_back:

                // The title-bar icon closes the screen at once, unlike hardware back.
                finish();
                break;
            case R.id.web_share:
                Intent i = new Intent();
                i.setClass(CommonNineActivity.this, ShareActivity.class);
                i.putExtra("title",web_title);
                i.putExtra("content",web_content);
                // Shares the starting page URL, even after the view has navigated elsewhere.
                i.putExtra("url","http://www.cms-portal.example" + intent_url);
                startActivity(i);
                break;
            default:
                break;
        }
    }
}
