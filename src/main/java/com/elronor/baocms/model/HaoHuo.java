/*
 * Shop summary used for the zx_shop list; its fields match ShopInfos, all strings.
 */
package com.elronor.baocms.model;

public class HaoHuo {

    public String photo;
    public String logo;
    public String view;
    public String shop_name;
    public String tags;
    public String shop_id;
    public String fans_num;
    public String score;
    public String score_num;
    public String addr;
}
