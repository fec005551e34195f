/*
 * Shows a portal page in a WebView: it loads the path from the "url" extra against the portal
 * host, after syncing either the logged-in user's cookie or a location cookie into the WebView.
 * Links to the portal host stay in the view, tel: links open the dialer, and every other link
 * opens WebActivity. The page calls back into the activity through the "jsObj" bridge to open
 * CommonSecondActivity, login or payment screens, or to hand over share data. File uploads from
 * the page go to a system picker, and the result comes back through one of two stored callbacks in
 * onActivityResult.
 */
package com.elronor.baocms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elronor.baocms.R;
import com.elronor.baocms.model.ShareModel;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.MyWebView;

import java.io.File;

/*
 *  新建一个共同的Activity  首页
 */
public class CommonFirstActivity extends Activity implements View.OnClickListener {
    /**
     * Header views; which ones get click listeners depends on before_url in onCreate.
     */
    ImageView mBackIv, mShareIv;
    TextView mTitleTv, mFabuTv;
    LinearLayout mRightLl;
    private MyWebView mWebView = null;
    /**
     * Page path relative to the portal host; showWebView strips a leading absolute host so later
     * code can prefix it again, and onResume, HtmlcallJava and sharing reuse it.
     */
    String before_url;
    JavaScriptInterface myJavaScriptInterface;
    /**
     * web_title comes from onReceivedTitle and web_content from the getContent bridge call; both
     * are used only for fallback sharing.
     */
    String web_title, web_content;
    /**
     * Stays null until the page calls app_share_content; once set, the share button uses it
     * instead of web_title and web_content.
     */
    private ShareModel shareModel;
    /**
     * Each holds a whole trimmed "name=value" cookie pair taken from the page cookies in
     * onPageFinished; either can still be null when only one of them has been seen.
     */
    String community_id, ele;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        Log.e("++++First+++", "++++First+++");
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);
        mWebView = (MyWebView) findViewById(R.id.first_web);
        mFabuTv = (TextView) findViewById(R.id.web_fabu);
        mRightLl = (LinearLayout) findViewById(R.id.web_right);

        // Created before showWebView so the bridge instance exists when it is registered as
        // "jsObj".
        myJavaScriptInterface = new JavaScriptInterface(this);


        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        // The launching intent must carry a "url" string extra; the equals call below dereferences
        // it directly.
        before_url = bundle.getString("url");
        Log.e("+++before_url+++", "before_url=" + before_url);
        // The express list page turns the right header area into a publish button that opens the
        // create page; the share icon gets no click listener in this branch.
        if (before_url.equals("/mcenter/express/index.html")) {
            mFabuTv.setVisibility(View.VISIBLE);
            mShareIv.setImageResource(R.mipmap.icon_fabu);
            mRightLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(CommonFirstActivity.this, CommonSecondActivity.class);
                    // Passes the originating path along so CommonSecondActivity gets the same base
                    // page this activity was started with.
                    i.putExtra("before_url", before_url);
                    i.putExtra("url", "/mcenter/express/create.html");
                    startActivity(i);
                }
            });

        } else {
            mFabuTv.setVisibility(View.GONE);
            mShareIv.setOnClickListener(this);
            mShareIv.setImageResource(R.mipmap.icon_share);

        }
        showWebView();
        mBackIv.setOnClickListener(this);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            mWebView.requestFocus();
            // The default user agent is read before it is changed, so the suffix is appended to
            // the stock string once per setup.
            String ua = mWebView.getSettings().getUserAgentString();
            WebSettings webSettings = mWebView.getSettings();
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // The suffix is appended with no separator, so it marks requests as coming from this
            // app.
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            mWebView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back steps through the WebView history first; only when no history is left
                    // does it return false and let the activity handle the key.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The "tel:" prefix is cut and put back, e.g. "tel:12345" becomes a dial
                    // intent for "tel:12345"; the dialer starts only when CALL_PHONE is granted,
                    // otherwise the tap does nothing.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:"
                                        + url.substring(4, url.length())));
                        if (ActivityCompat.checkSelfPermission(
                                CommonFirstActivity.this,
                                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }


                    }
                    // 跳转百度地图
                    else if (url.startsWith("http://map.baidu.com")) {
                        Intent i = new Intent();
                        i.setClass(CommonFirstActivity.this, WebActivity.class);
                        i.putExtra("url", url);
                        startActivity(i);
                    } else if (isPortalUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        Intent i = new Intent();
                        i.setClass(CommonFirstActivity.this, WebActivity.class);
                        i.putExtra("url", url);
                        startActivity(i);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i("-----------------", "------------------CommonFirstActivity--------------" + url);
                    // Cookie parsing, e.g. "a=1; community_id=7; ele=x" splits on ";" and trims,
                    // giving community_id "community_id=7" and ele "ele=x".
                    CookieManager cookieManager = CookieManager
                            .getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    if (!Utils.isEmpty(CookieStr)) {
                        String[] split = CookieStr.split(";");

                        for (int i = 0; i < split.length; i++) {
                            if (split[i].trim().startsWith("community_id")) {
                                community_id = split[i].trim();
                                // Each matching pair calls setBaocmsCookis with the current values
                                // of both fields, so the first call can carry the other value from
                                // an earlier page, or null.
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
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The page title goes into the header and is kept for fallback sharing.
                    mTitleTv.setText(title);
                    web_title = title;
                }

                // These openFileChooser overloads have no @Override because they match the
                // signatures that older WebView builds look up; each one stores the single-Uri
                // callback and opens an image picker under REQUEST_FILE_PICKER.
                public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                    mFilePathCallback4 = filePathCallback;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
                }

                // Same as the one-argument overload; acceptType and capture are ignored, and the
                // picker is always limited to images.
                public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                    mFilePathCallback4 = filePathCallback;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
                }

                // The public file chooser hook; returning true tells the WebView the callback will
                // be invoked later from onActivityResult.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {

                    openFileChooserImplForAndroid5(uploadMsg);

                    return true;
                }

                // Raw-typed variant of the same overload, with the same image-only picker.
                public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
                    mFilePathCallback4 = filePathCallback;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
                }

            });


            // Exposes the bridge to page scripts as window.jsObj; only methods annotated with
            // @JavascriptInterface can be called.
            mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");


            if (before_url.startsWith("http://www.city-portal.example")) {
                before_url = before_url.substring("http://www.city-portal.example".length(), before_url.length());
                Log.e("+++++++++++++++++", "before_url1112222=" + before_url);

            }
            // Cookie choice: a logged-in user gets the saved account cookie, or the location
            // cookie if none is saved; a guest gets Global.Cookie, or cleared cookies plus the
            // location cookie.
            if (UserInfos.getInstance().isExist()) {
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Log.e("userInfos.cookie", "1");

                    Utils.synCookies(this, "http://www.city-portal.example" + before_url, Global.Dingwei_Cookie);

                } else {
                    Log.e("userInfos.cookie", "2");

                    Utils.synCookies(this, "http://www.city-portal.example" + before_url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Log.e("userInfos.cookie", "Global.Dingwei_Cookie");
                    // Only this branch clears existing cookies before setting the location cookie.
                    Utils.removeCookies(this);
                    Utils.synCookies(this, "http://www.city-portal.example" + before_url, Global.Dingwei_Cookie);
                } else {
                    Log.e("userInfos.cookie", "Global.Cookie");

                    Utils.synCookies(this, "http://www.city-portal.example" + before_url, Global.Cookie);

                }

            }
            // Loads after the cookies are synced so the first request already carries them.
            mWebView.loadUrl("http://www.city-portal.example" + before_url);


        } catch (Exception e) {
            // Any setup exception is only printed; the activity stays open with whatever state was
            // reached.
            e.printStackTrace();
        }
    }

    private static boolean isPortalUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.city-portal.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Methods called from page JavaScript; WebView runs them on its own background thread, not the
     * UI thread.
     */
    private class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        // js调用Java
        @JavascriptInterface
        public void HtmlcallJava(String url, String refresh_pre_page) {
            Log.e("+++url1111+++", "url=" + url);


            // The back marker in url means "open nothing". The base page or the post index closes
            // this screen, and any other path opens CommonSecondActivity. For example ("/a.html",
            // "javascript:history.back(-1);") opens /a.html and then finishes this screen as well.
            if (!url.equals("javascript:history.back(-1);")) {
                if (url.equals(before_url) || url.equals("/mobile/post/index.html")) {
                    finish();
                } else {
                    Intent i = new Intent();
                    i.setClass(CommonFirstActivity.this, CommonSecondActivity.class);
                    i.putExtra("before_url", before_url);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
            if (refresh_pre_page.equals("javascript:history.back(-1);")) {
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            // Stored text is sent as share content only when no shareModel has been provided.
            web_content = content;
        }


        @JavascriptInterface
        public void goLogin() {
            // Opens login and closes this page, so returning from login does not come back here.
            Intent i = new Intent();
            i.setClass(CommonFirstActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }

        //去付款
        @JavascriptInterface
        public void go_pay(String order_id, String mustMoney, String orderDetailUrl, String type) {
            Log.e("go_pay----1", "order_id==" + order_id);
            Log.e("go_pay----1", "mustMoney==" + mustMoney);
            Log.e("go_pay----1", "orderDetailUrl==" + orderDetailUrl);
            Log.e("go_pay----1", "type==" + type);
            Log.e("go_pay----1", "Global.token set=" + (Global.token != null));

            // The four strings go to OrderPayActivity unchanged, and this page closes.
            Intent i = new Intent();
            i.setClass(CommonFirstActivity.this, OrderPayActivity.class);
            i.putExtra("order_id", order_id);
            i.putExtra("mustMoney", mustMoney);
            i.putExtra("orderDetailUrl", orderDetailUrl);
            i.putExtra("type", type);
            startActivity(i);
            finish();
        }

        //去充值
        @JavascriptInterface
        public void go_recharge(String order_id, String mustMoney, String orderDetailUrl, String type) {
            Log.e("go_recharge----1", "order_id==" + order_id);
            Log.e("go_recharge----1", "mustMoney==" + mustMoney);
            Log.e("go_recharge----1", "orderDetailUrl==" + orderDetailUrl);
            Log.e("go_recharge----1", "type==" + type);
            Log.e("go_recharge----1", "Global.token set=" + (Global.token != null));

            // Same target and the same four extras as go_pay, so any difference lies only in the
            // values the page passes.
            Intent i = new Intent();
            i.setClass(CommonFirstActivity.this, OrderPayActivity.class);
            i.putExtra("order_id", order_id);
            i.putExtra("mustMoney", mustMoney);
            i.putExtra("orderDetailUrl", orderDetailUrl);
            i.putExtra("type", type);
            startActivity(i);
            finish();
        }

        @JavascriptInterface
        public void app_share_content(String json) {/*
           {
  "title": "要分享链接的标题内容",
  "content": "要分享的内容",
  "url": "要分享的链接"
}
    */
            Log.i("-------------------", json + "----------json");

            Gson gson = new Gson();
            // Replaces any earlier share data; the JSON holds title, content and url fields, as
            // shown above.
            shareModel = gson.fromJson(json, ShareModel.class);
            Log.i("------------------------", "分享字符串----" + shareModel.toString());
        }
    }

    /**
     * Only one pending upload callback of each kind is kept; each is set when a picker opens and
     * cleared once its result is delivered.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Request codes that tell onActivityResult which callback to answer.
     */
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private final static int REQUEST_FILE_PICKER = 1;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        CommonFirstActivity.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera file path is built on every result, named from the current time under
        // DCIM/browser-photos; mkdirs creates the folder if it is absent.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(dir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();

        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        if (requestCode == REQUEST_FILE_PICKER) {
            if (mFilePathCallback4 != null) {
                // Null when the user cancelled or the picker returned no intent.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // An OK result with no intent falls back to the camera file if it exists, and the
                // media scanner is told so it appears in the gallery.
                if (result == null && data == null && resultCode == RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // Broadcast to the media scanner that we have a new photo
                        // so it will be added into the gallery for the user.
                        CommonFirstActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                }

                // The page gets null on cancel; clearing the field stops a later result from being
                // delivered twice.
                mFilePathCallback4.onReceiveValue(result);
                mFilePathCallback4 = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (mUploadMessageForAndroid5 != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // This callback always gets an array, with one element or empty on cancel, so the
                // page's upload request completes either way.
                if (result != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);
                }
                mUploadMessageForAndroid5 = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A one-shot flag: it is reset right away, cookies are synced again as in showWebView
        // (without clearing, and with no sync for a guest who has Global.Cookie), and the base
        // page reloads.
        if (Global.SHOPCART_REFRESH) {

            Global.SHOPCART_REFRESH = false;
            if (UserInfos.getInstance().isExist()) {
                if (UserInfos.getInstance().loadAccount().cookie == null) {
                    Utils.synCookies(this, "http://www.city-portal.example" + before_url, Global.Dingwei_Cookie);
                } else {
                    Utils.synCookies(this, "http://www.city-portal.example" + before_url, UserInfos.getInstance().loadAccount().cookie);
                }
            } else {
                if (Global.Cookie == null) {
                    Utils.synCookies(this, "http://www.city-portal.example" + before_url, Global.Dingwei_Cookie);

                }

            }

            mWebView.loadUrl("http://www.city-portal.example" + before_url);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen, while the share button opens ShareActivity.
            case R.id.web_back:
                finish();
                break;
            case R.id.web_share:
                if (shareModel != null) {
                    Intent i = new Intent();
                    i.setClass(this, ShareActivity.class);
                    i.putExtra("title", shareModel.getTitle());
                    i.putExtra("content", shareModel.getContent());
                    // A share URL containing "http" is used as is; otherwise it is treated as a
                    // path, e.g. "/mobile/x.html" becomes the portal host plus "/mobile/x.html".
                    if (shareModel.getUrl().contains("http")) {
                        i.putExtra("url", shareModel.getUrl());
                    } else {
                        i.putExtra("url", "http://www.city-portal.example" + shareModel.getUrl());
                    }
                    startActivity(i);
                } else {
                    // Fallback share uses the page title, the content from getContent (null if the
                    // page never sent it) and the base page URL.
                    Intent i = new Intent();
                    i.setClass(this, ShareActivity.class);
                    i.putExtra("title", web_title);
                    i.putExtra("content", web_content);
                    i.putExtra("url", "http://www.city-portal.example" + before_url);
                    startActivity(i);
                }
                break;
        }
    }


}
