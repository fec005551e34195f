/*
 * Shows a mobile web page in a WebView, built from a relative path passed in the "url" extra, and
 * links that page to native screens. onCreate picks which header buttons to show from that path,
 * then showWebView sets up the WebView, syncs a cookie for the page and loads the full page
 * address, which is also kept as the share link. The WebViewClient routes link taps to the dialer,
 * the login screen, an external app or back into this WebView. Page file inputs start an image
 * picker whose result comes back through onActivityResult, and page scripts reach the activity
 * through the jsObj bridge to open other pages or to store text used when sharing.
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
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.utils.Global;
import com.elronor.baocms.utils.Utils;
import com.elronor.baocms.widget.MyWebView;
import com.elronor.baocms.widget.ProgressHUD;

import java.io.File;

public class FunctionActivity extends Activity implements View.OnClickListener {

    private WebView mWebView = null;
    /**
     * Pending callback from the single-Uri chooser entry points; set when a picker starts and
     * cleared after its result is delivered.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    /**
     * Pending callback from onShowFileChooser; it is answered with an array, which is empty when
     * nothing was picked.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that let onActivityResult tell the array-callback picker (2) from the
     * single-Uri picker (1).
     */
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private static final int REQUEST_FILE_PICKER = 1;

    LinearLayout mFatieLl;
    String url;
    ImageView mBackIv;
    ImageView mShareIv;
    /**
     * Full page address built in showWebView and handed to ShareActivity as its url.
     */
    private String shareurl;

    TextView mTitleTv;
    TextView web_fabu;

    /**
     * Title comes from the page via onReceivedTitle, content from page script via getContent;
     * either may still be null when share is tapped.
     */
    String web_title;
    String web_content;

    /**
     * Set to 1 only for the hdmobile/index path; onClick checks it before opening the publish
     * page.
     */
    private int type=0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_first);
        Log.e("++++Function+++", "++++Function+++");
        mBackIv = (ImageView) findViewById(R.id.web_back);
        mShareIv = (ImageView) findViewById(R.id.web_share);
        mTitleTv = (TextView) findViewById(R.id.web_name);

        mWebView = (MyWebView) findViewById(R.id.first_web);
        mFatieLl = (LinearLayout) findViewById(R.id.web_fatie);
        web_fabu = (TextView) findViewById(R.id.web_fabu);

          ProgressHUD.showLoadingMessage(this, "正在加载...", false);
        myJavaScriptInterface= new JavaScriptInterface(this);

        Intent intent = getIntent();
        // The "url" extra must be present; a null extras bundle or string would throw here. It is
        // a relative path with no host and no .html suffix, e.g. "post/index".
        url = intent.getExtras().getString("url");
        // post/index shows the post bar and hides share; hdmobile/index hides share, shows
        // web_fabu and sets type to 1; any other path keeps the layout defaults.
        if (url.equals("post/index")) {
            mFatieLl.setVisibility(View.VISIBLE);
            mShareIv.setVisibility(View.GONE);
        }else if (url.equals("hdmobile/index")){
            mShareIv.setVisibility(View.GONE);
            web_fabu.setVisibility(View.VISIBLE);
            type=1;
        }
        showWebView();
        mBackIv.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mFatieLl.setOnClickListener(this);
        web_fabu.setOnClickListener(this);
    }

    JavaScriptInterface myJavaScriptInterface ;
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebView() {
        try {
            mWebView.requestFocus();
            // Appends the app marker to the stock user agent, so every request from this view
            // carries it.
            String ua = mWebView.getSettings().getUserAgentString();
            mWebView.getSettings().setUserAgentString(ua + "BaoCmsAppAndroid");
            // Pages are always fetched from the network rather than the cache.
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
                     // Order matters: tel: links are checked first, so they work without a login;
                     // any other link with no token opens LoginActivity and is not loaded;
                     // off-site links go to an external app; site links load here. Returning true
                     // from every branch means the WebView never loads a link by itself.
                     if (url.startsWith("tel:")) {
                        // For "tel:10086" the substring from index 4 gives "10086", which rebuilds
                        // the same tel: URI for ACTION_DIAL.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + url.substring(4, url.length())));
                         Log.e("Url", url+"new");
                        // 开启系统拨号器
                         if (ActivityCompat.checkSelfPermission(FunctionActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                             startActivity(intent);
                         }

                    } else if (TextUtils.isEmpty(Global.token))
                    {
                        Intent intent1 = new Intent(FunctionActivity.this, LoginActivity.class);
                        startActivity(intent1);
                    } else if (!isSiteUrl(url)) {
                        try {
                            // ACTION_VIEW hands the link to whichever app claims it; if none does,
                            // the exception is logged and the tap is dropped.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            Log.e("Url", url + "new");
                        }
                    } else {
                        view.loadUrl(url);
                        Log.e("Url", url+"new");
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Utils.delay(1000);
                    super.onPageFinished(view, url);
                    Log.e("Url",""+url);

                }
            });

            // This chrome client replaces the one set above, so it has to update the title as
            // well.
            mWebView.setWebChromeClient(new WebChromeClient() {

                // Legacy file chooser callbacks for older WebView versions
                public void openFileChooser(ValueCallback<Uri> valueCallback) {
                    mFilePathCallback4 = valueCallback;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
                }

                public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                    mFilePathCallback4 = valueCallback;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);
                }

                public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                    mFilePathCallback4 = valueCallback;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_PICKER);

                }

                // Returning true tells the WebView that the app will answer uploadMsg, which
                // happens in onActivityResult.
                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                    openFileChooserImplForAndroid5(uploadMsg);
                    return true;
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    mTitleTv.setText(title);
                    web_title = title;
                }
            });

            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The back key steps back through page history while there is any; on the
                    // first page it returns false, so the key falls through to the activity.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack(); // goBack()表示返回WebView的上一页面
                        return true;
                    }
                    return false;
                }
            });

            WebSettings webSettings = mWebView.getSettings();
            // JavaScript must be on both for the page scripts and for the jsObj bridge to be
            // callable.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");


			// Page scripts call window.jsObj.HtmlcallJava and getContent; on API 17 and later only
			// methods marked @JavascriptInterface are exposed.
			mWebView.addJavascriptInterface(myJavaScriptInterface, "jsObj");

            // With a saved account, its cookie is used when both it and Global.Cookie are set,
            // otherwise Global.Dingwei_Cookie. Without an account, Global.Cookie is used if set,
            // else Global.Dingwei_Cookie. The account branch syncs for the path without .html; the
            // others sync for the loaded .html address.
            if (UserInfos.getInstance().isExist()) {
                if (UserInfos.getInstance().loadAccount().cookie != null && Global.Cookie != null) {
                    Utils.synCookies(this, "http://www.cityportal.example/mobile/" + url, UserInfos.getInstance().loadAccount().cookie);
                } else {
                    Utils.synCookies(this, "http://www.cityportal.example/mobile/" + url, Global.Dingwei_Cookie);
                }

            } else {
                if (Global.Cookie == null) {
                    Utils.synCookies(this, "http://www.cityportal.example/mobile/" + url + ".html", Global.Dingwei_Cookie);
                } else {
                    Utils.synCookies(this, "http://www.cityportal.example/mobile/" + url + ".html", Global.Cookie);
                }
            }
            mWebView.loadUrl("http://www.cityportal.example/mobile/" + url + ".html");

            // The share link is the same address that was loaded, not the page the user may have
            // navigated to since.
            shareurl = "http://www.cityportal.example/mobile/" + url + ".html";

            Log.e("first", "http://www.cityportal.example/mobile/" + url + ".html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static boolean isSiteUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "www.cityportal.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * The callback is stored before the picker starts so onActivityResult can answer it; the
     * chooser wraps an image GET_CONTENT intent.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result of either request code: it makes sure DCIM/browser-photos exists
        // and names a .jpg after the current millisecond time.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() +
                File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        String mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        if (requestCode == REQUEST_FILE_PICKER) {
            // A result that arrives with no pending callback is ignored.
            if (mFilePathCallback4 == null) {
                return;
            }
            // Cancelled or data-less results give null, and the callback still receives it so the
            // page's upload request ends.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The camera file is checked only when the picker reported OK with no Intent; if that
            // file exists, its file Uri is used and the media scanner is told about it.
            if (result == null && data == null
                    && resultCode == RESULT_OK) {
                File cameraFile = new File(mCameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Scan the file on the SD card
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            mFilePathCallback4.onReceiveValue(result);
            // Cleared so a later result with this code is not delivered to a callback that was
            // already answered.
            mFilePathCallback4 = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (mUploadMessageForAndroid5 == null) {
                return;
            }
            // A pick gives a one-element array and a cancel gives an empty one; e.g.
            // RESULT_CANCELED sends new Uri[]{}, so the callback is always answered.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                finish();
                break;
            case R.id.web_fabu:
                // Only the hdmobile/index page opens the publish page; on other pages the tap does
                // nothing.
                if (type==1){
                    Intent intent = new Intent();
                    intent.setClass(this, CommonFirstActivity.class);
                    intent.putExtra("url", "/mobile/hdmobile/hdfabu");
                    startActivity(intent);
                }

                break;
            case R.id.web_share:
                Intent intent = new Intent();
                intent.setClass(this, ShareActivity.class);
                // Title, content and link are passed as they stand; title and content are null if
                // the page has not reported them yet.
                intent.putExtra("title", web_title);
                intent.putExtra("content", web_content);
                intent.putExtra("url", shareurl);
                Log.e("uuuuuuuuuuuuu", "url=" + url);
                startActivity(intent);
                break;
            case R.id.web_fatie:
                Intent intent1 = new Intent();
                intent1.setClass(this, CommonFirstActivity.class);
                // Unlike the relative path this activity takes, the publish path is passed with a
                // leading /mobile/ to CommonFirstActivity.
                intent1.putExtra("url", "/mobile/post/fabu");
                startActivity(intent1);
                break;

            default:
                break;


        }
    }

    @Override
    protected void onResume() {
        super.onResume();

       // When the shared SHOPCART_REFRESH flag is set, it is cleared first so the reload happens
       // once, and the page is reloaded with Global.Cookie synced.
       if (Global.SHOPCART_REFRESH == true) {
            Global.SHOPCART_REFRESH = false;
            Utils.synCookies(this, "http://www.cityportal.example/mobile/" + url + ".html", Global.Cookie);

            mWebView.loadUrl("http://www.cityportal.example/mobile/" + url + ".html");
        }

    }

    //js调用java方法(页面点击转化)
    private class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void HtmlcallJava(String url,String refresh_pre_page) {
            Log.e("++++url+++", "url=" + url);
            Log.e("++++refresh_pre_page+++", "refresh_pre_page=" + refresh_pre_page);
            if (!url.equals("undefined")) {
                Intent intent = new Intent();
                intent.setClass(FunctionActivity.this, CommonFirstActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            if (!refresh_pre_page.equals("undefined")){
                finish();
            }
        }

        @JavascriptInterface
        public void getContent(String content) {
            // Stored for the share button; bridge methods run on a WebView background thread, not
            // the UI thread.
            web_content = content;
        }
    }
}
