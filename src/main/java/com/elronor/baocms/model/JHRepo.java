/*
 * Response envelope of a ret status and one MsgInfos payload.
 */
package com.elronor.baocms.model;

public class JHRepo {

    public int ret;

    public MsgInfos msg;


}
