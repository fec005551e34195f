/*
 * Holds the payment parameters the server returns. The first block is read into the Alipay order
 * string and the second fills the WeChat pay request. For WeChat, BaoCmsPay reads these fields
 * from the nested data object rather than from the outer one.
 */
package com.elronor.baocms.model;

public class DataInfos {

    //////////////////////普通支付宝
    public String partner;
    public String seller_id;
    public String out_trade_no;
    public String subject;
    public String body;
    public String total_fee;
    public String notify_url;
    public String service;
    public String payment_type;
    public String _input_charset;

    /////////////////微信支付
    public String appid;
    public String partnerid;
    public String prepayid;
    public String wxpackage;
    public String noncestr;
    public String timestamp;
    public String sign;

    public float amount;
    public String status;
    public String complaint_id;
    public String signstr;

    public DataInfos data;

}
