/*
 * Data holder for one cloud item: title, join count, photo and goods_id.
 */
package com.elronor.baocms.model;

public class CloudInfos {
    public String title;
    public String join;
    public String photo;
    public String goods_id;
}
