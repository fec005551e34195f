/*
 * Shared helpers for string checks, device state, image loading and cookies. A cookie is handled
 * as one string of name=value pairs joined by semicolons. getCookieString builds that string from
 * a response, getCookieValue and setCookiePair read and edit single pairs, and synCookies pushes
 * each pair into the WebView cookie store. The login path also copies the token pair into
 * Global.token.
 */
package com.elronor.baocms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.model.MsgInfos;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.widget.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * 工具类
 */
public class Utils {

    /** 登录后网站下发的token cookie */
    private static final String TOKEN_COOKIE = "BAOCMS_TOKEN";

    /**
     * Only null and zero length count as empty; a string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** 链接是否为host这个站点的网页(http/https)；只有本站网页在带jsObj的WebView里打开 */
    public static boolean isSiteUrl(String url, String host) {
        // The host is compared without regard to case; a URL without a host fails the check, and
        // the host argument must not be null.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Trims before parsing, so " 42 " gives 42; null, empty or decimal text such as 4.5 gives 0.
     */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 屏幕宽度(px) */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 是否有可用网络 */
    public static boolean isHasNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** 返回头里的cookie，name=value以"; "连接，没有cookie时为null */
    public static String getCookieString(Response response) {
        StringBuilder sb = new StringBuilder();
        for (Header header : response.getHeaders()) {
            if (header.getName() != null && header.getName().equalsIgnoreCase("Set-Cookie")) {
                // Keeps only the name=value part before the first semicolon and drops the
                // attributes: a=1; Path=/ and b=2; HttpOnly give a=1; b=2.
                String pair = header.getValue().split(";")[0].trim();
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(pair);
            }
        }
        // Returns null rather than an empty string when no cookie was set, so the cookieStore null
        // checks in the callbacks try again on a later response.
        return sb.length() == 0 ? null : sb.toString();
    }

    /** 同getCookieString，并从登录cookie中取出token */
    public static String getLoginCookieString(Response response) {
        String cookie = getCookieString(response);
        String token = getCookieValue(cookie, TOKEN_COOKIE);
        // A response without the token leaves the previous Global.token in place.
        if (token != null) {
            Global.token = token;
        }
        return cookie;
    }

    /** 把cookie同步到WebView */
    public static void synCookies(Context context, String url, String cookie) {
        if (cookie == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setCookie takes one cookie at a time, so the joined string is split and each trimmed
        // pair is set for the same url; flush then writes them to storage.
        for (String pair : cookie.split(";")) {
            if (pair.trim().length() > 0) {
                cookieManager.setCookie(url, pair.trim());
            }
        }
        cookieManager.flush();
    }

    public static void removeCookies(Context context) {
        CookieManager.getInstance().removeAllCookie();
    }

    /** 把网页的community_id、ele写进保存的登录cookie */
    public static void setBaocmsCookis(String communityId, String ele, boolean isCommunity, boolean isEle) {
        MsgInfos account = UserInfos.getInstance().loadAccount();
        // Without a saved account, nothing is changed.
        if (account == null) {
            return;
        }
        String cookie = account.cookie;
        // Both arguments are whole name=value pairs, not bare values; each one replaces its
        // same-named pair or is appended, and the result is saved back to the account.
        if (communityId != null) {
            cookie = setCookiePair(cookie, communityId);
        }
        if (ele != null) {
            cookie = setCookiePair(cookie, ele);
        }
        account.cookie = cookie;
        UserInfos.getInstance().saveAccount(account);
    }

    /** 切换城市：cookie中的city_id换成新城市 */
    public static String ChangeCity(String cityId) {
        // Returns the edited string without storing it: a=1; city_id=5 with 8 gives a=1;
        // city_id=8, and a null store gives just city_id=8.
        return setCookiePair(BaoCMSApplication.cookieStore, "city_id=" + cityId);
    }

    /** 延时关闭加载框 */
    public static void delay(long ms) {
        // Posting to the main looper lets this be called from any thread, while the dismiss itself
        // runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressHUD.dismiss();
            }
        }, ms);
    }

    private static String getCookieValue(String cookie, String name) {
        if (cookie == null) {
            return null;
        }
        for (String pair : cookie.split(";")) {
            // The split limit of 2 keeps any further equals signs in the value, so
            // BAOCMS_TOKEN=ab=c yields ab=c; names match case-sensitively.
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    /** 在cookie中设置一对name=value，已有同名的替换，没有的追加 */
    private static String setCookiePair(String cookie, String pair) {
        String name = pair.split("=", 2)[0];
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        if (!isEmpty(cookie)) {
            for (String old : cookie.split(";")) {
                String trimmed = old.trim();
                if (trimmed.length() == 0) {
                    continue;
                }
                // Every pair with the same name is replaced, and empty segments are dropped: a=1;
                // b=2 with b=3 gives a=1; b=3, and an empty cookie with c=4 gives c=4.
                if (trimmed.split("=", 2)[0].equals(name)) {
                    trimmed = pair;
                    found = true;
                }
                sb.append(sb.length() > 0 ? "; " : "").append(trimmed);
            }
        }
        if (!found) {
            sb.append(sb.length() > 0 ? "; " : "").append(pair);
        }
        return sb.toString();
    }
}
