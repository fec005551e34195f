/*
 * Response envelope whose msg is a list of MsgInfos; requestKeyword delivers it.
 */
package com.elronor.baocms.model;

import java.util.List;

public class BaoRepo {


    public int ret;
    public List<MsgInfos> msg;

}
