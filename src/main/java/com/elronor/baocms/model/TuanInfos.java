/*
 * Data holder for one tuan deal: title, prices, counts, photo, end date and tuan_id.
 */
package com.elronor.baocms.model;

public class TuanInfos {

    public String title;
    public String num;
    public String price;
    public String tuan_price;
    public String sold_num;
    public String photo;
    public String end_date;
    public String tuan_id;
}
