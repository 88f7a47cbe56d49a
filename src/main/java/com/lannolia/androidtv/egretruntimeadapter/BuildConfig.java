package com.lannolia.androidtv.egretruntimeadapter;

public final class BuildConfig {

    //是否先显示闪屏图片
    public static final boolean IS_NEED_SPLASH = true;
}
