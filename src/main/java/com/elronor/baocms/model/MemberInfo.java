/*
 * Data holder for a member account as the server sends it: identity, contact details, money, gold
 * and integral balances, registration and last-login data, six invite fields and a token. Every
 * field is a String, so numeric values must be parsed before any arithmetic.
 */
package com.elronor.baocms.model;

public class MemberInfo {
    public String rank_id;
    public String account;
    public String uc_id;
    public String nickname;
    public String email;
    public String mobile;
    public String money;
    public String gold;
    public String integral;
    public String post_num;
    public String prestige;
    public String reg_time;
    public String reg_ip;
    public String face;
    public String last_ip;
    public String last_time;
    public String ping_num;
    public String closed;
    public String user_id;
    public String invite1;
    public String invite2;
    public String invite3;
    public String invite4;
    public String invite5;
    public String invite6;
    public String token;
    public String ext0;


}
