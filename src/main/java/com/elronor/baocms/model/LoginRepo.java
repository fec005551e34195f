/*
 * Response envelope whose msg is plain text; ret 0 is read as success.
 */
package com.elronor.baocms.model;

public class LoginRepo {


    public int ret;
    public String msg;
}
