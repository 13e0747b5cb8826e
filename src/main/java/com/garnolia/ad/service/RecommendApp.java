package com.garnolia.ad.service;

/** An app recommended by the ad server. */
public class RecommendApp {
    public final String appName;
    public final String iconUrl;
    public final String pkgName;
    public final String link;
    public final String desc;
    public final String bigUrl;

    public RecommendApp(String appName, String iconUrl, String pkgName, String link, String desc, String bigUrl) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.pkgName = pkgName;
        this.link = link;
        this.desc = desc;
        this.bigUrl = bigUrl;
    }
}
