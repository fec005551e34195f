/*
 * Sets up the whole app process: Hawk storage and the shared ImageLoader are initialized with
 * default configuration before any screen runs, and the class holds the server cookie that API
 * requests send.
 */
package com.elronor.baocms;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.hawk.Hawk;

public class BaoCMSApplication extends Application {

    /** 网站返回的cookie，每次请求都带上 */
    public static String cookieStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
