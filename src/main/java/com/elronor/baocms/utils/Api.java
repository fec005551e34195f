/*
 * Constants for server addresses and payment SDK settings. Page URLs are built by concatenation:
 * API_MOBILE_URL adds mobile/ to API_URL, and each detail URL ends with an id key so callers
 * append the id. For example, SHOP_URL + "12" ends in mobile/shop/detail/shop_id/12. Images
 * resolve under PIC_URL.
 */
package com.elronor.baocms.utils;

public class Api {

    /**网站域名*/
    public static final String Nohttp_URL = "www.shop.example";
    /**域名*/
    public static final String API_URL = "http://www.shop.example/";

    /**手机模版*/
    public static final String API_MOBILE_URL = API_URL+"mobile/";
    /**域名*/
    public static final String WEB_URL = "http://www.shop.example";
    /**图片路径*/
    public static final String PIC_URL =WEB_URL+ "/attachs/";
    /**商家详情*/
    public static final String SHOP_URL=API_MOBILE_URL+"shop/detail/shop_id/";
    /** 团购详情*/
    public static final String TUAN_URL=API_MOBILE_URL+"tuan/detail/tuan_id/";
    /** 饿了么*/
    public static final String ELE_URL=API_MOBILE_URL+"ele/shop/shop_id/";
    /** 云购*/
    public static final String CLOUD_URL=API_MOBILE_URL+"cloud/detail/goods_id/";

    /**
     * 微信支付
     */
    public  interface WECHAT {
        /**
         * BaoCmsPay passes this when it creates its WeChat API object, before any server data is
         * seen.
         */
        String APP_ID = "YOUR_WECHAT_APP_ID";
        boolean bangding = false;
    }
    /**
     * 支付宝支付
     */
    public  interface ALIPAY {
        /**
         * Message what codes for BaoCmsPay's handler; a finished Alipay call posts SDK_PAY_FLAG.
         */
        public static final int SDK_PAY_FLAG = 1;
        public static final int SDK_CHECK_FLAG = 2;
        /**商户ID*/
        public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
        /**商户收款账号*/
        public static final String SELLER = "seller@mail.example";
        /**字符串 [商户私钥 RSA2048位 PKCS8码格式]*/
        public static final String RSA_PRIVATE = "";


    }

}
