/*
 * Shows a site page inside a WebView. When an account is saved, its cookie is copied into the
 * WebView before loading so the page opens logged in. The page title is mirrored into the title
 * bar. Pages call back through the jsObj bridge to open links in CommonFirstActivity or to start
 * login. Subclasses change only the page path and the login hook, which lets MineFragment reuse
 * everything here.
 */
package com.elronor.baocms.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.activity.CommonFirstActivity;
import com.elronor.baocms.activity.LoginActivity;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.utils.Api;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.MyWebView;

/**
 * 收藏：网站的收藏页，带上登录cookie
 */
public class LoveFragment extends Fragment {

    MyWebView mWebView;
    TextView mTitleTv;

    /** 本页地址 */
    protected String getUrl() {
        // A path relative to Api.WEB_URL; loadPage joins the two for both the cookie URL and the
        // page itself.
        return "/mcenter/favorites/index.html";
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mTitleTv = (TextView) view.findViewById(R.id.title_name);
        mWebView = (MyWebView) view.findViewById(R.id.first_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The default user agent gets BaoCmsAppAndroid appended with no separating space.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "BaoCmsAppAndroid");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitleTv.setText(title);
            }
        });
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "jsObj");
        loadPage();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 登录后页面需要刷新
        if (Global.SHOPCART_REFRESH) {
            // The reload happens only while Global.SHOPCART_REFRESH is set; otherwise the page
            // keeps its state across resumes.
            loadPage();
        }
    }

    private void loadPage() {
        // Without a saved account, the page loads with whatever cookies the WebView already holds.
        if (UserInfos.getInstance().isExist()) {
            Utils.synCookies(getActivity(), Api.WEB_URL + getUrl(), UserInfos.getInstance().loadAccount().cookie);
        }
        mWebView.loadUrl(Api.WEB_URL + getUrl());
    }

    protected void goLogin() {
        Intent i = new Intent();
        i.setClass(getActivity(), LoginActivity.class);
        startActivity(i);
    }

    private class JavaScriptInterface {

        /**
         * Runs on a WebView bridge thread, not the UI thread; a url of the text undefined opens
         * nothing, and any other value opens CommonFirstActivity with it.
         */
        @JavascriptInterface
        public void HtmlcallJava(String url, String refresh_pre_page) {
            if (!url.equals("undefined")) {
                Intent i = new Intent();
                i.setClass(getActivity(), CommonFirstActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
        }

        @JavascriptInterface
        public void goLogin() {
            LoveFragment.this.goLogin();
        }
    }
}
