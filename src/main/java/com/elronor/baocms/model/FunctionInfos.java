/*
 * Data holder for one function entry: title, target URL and icon photo.
 */
package com.elronor.baocms.model;

public class FunctionInfos {

    public String title;
    public String url;
    public String photo;
}
