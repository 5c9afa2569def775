package com.solbelor.unityandroidinmobi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
