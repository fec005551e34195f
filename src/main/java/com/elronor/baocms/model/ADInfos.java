/*
 * Plain data holder for one advertisement entry: title, photo and link URL.
 */
package com.elronor.baocms.model;

public class ADInfos {

    public String title;
    public String photo;
    public String link_url;
}
