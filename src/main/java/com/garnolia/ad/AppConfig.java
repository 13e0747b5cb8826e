package com.garnolia.ad;

/** The ad mix config's values that the ad services read. */
public class AppConfig {
    /** "max_count": how many recommended apps are taken. */
    public int maxCount;
}
