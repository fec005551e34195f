/*
 * Payment log record: log, user and order ids, type, title, creation and payment time and IP, code
 * and paid flags, all strings.
 */
package com.elronor.baocms.model;

public class Data {
    public String log_id;
    public String user_id;
    public String order_id;
    public String order_ids;
    public String type;
    public String title;
    public String create_time;
    public String create_ip;
    public String pay_time;
    public String pay_ip;
    public String code;
    public String is_paid;
    public String need_pay;

}
