/*
 * Catch-all payload shared by many responses: each endpoint fills only the fields it uses and
 * leaves the others unset. UserInfos and BaoCmsInfo store it locally, and Global.msg holds one.
 * The index lists, search data, member record and payment block all sit side by side here.
 */
package com.elronor.baocms.model;

import java.util.List;

public class MsgInfos {

    public String city_id;
    public String first_letter;
    public String theme;
    /**
     * BaoCmsPay reads this token from the copy stored by UserInfos and sends it with every payment
     * request.
     */
    public String token;
    public List<Channel> channel;
    public List<FunctionInfos> function;
    public List<ADInfos> ad;
    public List<HaoHuo> zx_shop;
    public List<CloudInfos> cloud;
    public List<EleInfos> ele;
    public List<TuanInfos> tuan;
    public String type;
    public String order;
    public String code;
    public boolean isPush;
    public String cookie;
    /*关键字*/
    public String keyword;
    public String pinyin;
    public String lng;
    public String lat;
    public String name;
    public String coupon;
    public List<ShopInfos> shop;

    public String breaks;
    public String msg_num;
    public String favorites;
    public String huodong;
    public String orderby;
    public String msg;
    public String message;
    public String ele_order;
    public String goods_order;
    public Data data;
    public String is_open;
    /*注册登录*/
    public MemberInfo member;

    /*第三方支付*/
    public DataInfos payment;


}
