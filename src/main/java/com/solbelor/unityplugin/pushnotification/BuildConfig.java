package com.solbelor.unityplugin.pushnotification;

public final class BuildConfig {
	 public final static boolean DEBUG = true;
}
