/*
 * Data holder for one channel entry: an image and a target URL.
 */
package com.elronor.baocms.model;

public class Channel {

    public String photo;
    public String url;
}
