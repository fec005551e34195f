/*
 * Data holder for one shop in the ele list: identity, images, yes/no flags, money thresholds and
 * monthly count, all kept as strings.
 */
package com.elronor.baocms.model;

public class EleInfos {

    public String shop_id;
    public String shop_name;
    public String photo;
    public String is_new;
    public String is_pay;
    public String is_fan;
    public String is_open;
    public String logo;
    public String logistics;



    public String new_money;
    public String full_money;
    public String since_money;
    public String month_num;





}
