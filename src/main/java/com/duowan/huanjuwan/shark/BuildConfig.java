package com.duowan.huanjuwan.shark;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
