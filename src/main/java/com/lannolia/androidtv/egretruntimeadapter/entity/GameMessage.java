/*
 * Plain holder for a download request's url and packageName; both stay null until set.
 */
package com.lannolia.androidtv.egretruntimeadapter.entity;

/**
 * 游戏发来的下载消息
 */
public class GameMessage {

    private String url;

    private String packageName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
