package com.solbelor.unityplugin.keyboard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
