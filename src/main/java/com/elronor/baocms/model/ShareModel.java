package com.elronor.baocms.model;

/**
 * Holds a share's title, content and url, with getters only and no setters or constructor
 * arguments.
 */
public class ShareModel {

    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
