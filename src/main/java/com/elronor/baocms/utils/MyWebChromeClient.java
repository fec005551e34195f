package com.elronor.baocms.utils;

import android.webkit.WebChromeClient;

/**
 * 封装的WebChromeClient
 */
public class MyWebChromeClient extends WebChromeClient {

}
