/*
 * Process-wide mutable state held in static fields: current city, token, user id, cookies, the
 * index payload, function list and flags such as the cart and location refresh markers. None of it
 * is persisted, so every value resets when the process restarts. BaoCmsBroadcastReceiver reads
 * token from here for its reminder request.
 */
package com.elronor.baocms.utils;

import com.elronor.baocms.model.FunctionInfos;
import com.elronor.baocms.model.MsgInfos;

import java.util.List;

/**
 * 全局信息
 */
public class Global {

    public     static MsgInfos msg;
    public   static String city_name;
    public static String Cookie;
    public   static  String city_id;
    public static boolean IS_NETWORK_CONTECT = false;
    public static boolean SHOPCART_REFRESH = false;//购物车页面是否需要刷新信息
    public static boolean LOCATION_REFRESH = false;
    public   static  String token;
    public   static  boolean LOGIN_FIRST  =false;
    public static List<FunctionInfos> function;
    public static  String Dingwei_Cookie;
    public static  boolean goMine;

    public static  boolean goQiangGou;//正在抢购中状态值
    public static  String userId;//user_id
    public static  String tag="";

}
