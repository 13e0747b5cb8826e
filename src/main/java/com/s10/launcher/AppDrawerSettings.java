package com.s10.launcher;

/** The app drawer's settings. */
public class AppDrawerSettings {
    /** The label size in sp. */
    public float textSize;
}
