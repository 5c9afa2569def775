// Stand-in for the InMobi SDK's InMobi class: no ad server is reached. It keeps whether it was
// initialized and the log level, at which the InMobi stand-ins log (tag "InMobi").
package com.inmobi.commons;

import android.content.Context;
import android.util.Log;

public class InMobi {
	public enum LOG_LEVEL {
		NONE, DEBUG, VERBOSE
	}

	private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;
	private static boolean initialized;

	public static void initialize(Context context, String appId) {
		initialized = true;
		log(LOG_LEVEL.DEBUG, "initialized with " + appId);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setLogLevel(LOG_LEVEL level) {
		logLevel = level;
	}

	/** Logs a message of the given level when the set level lets it through. */
	public static void log(LOG_LEVEL level, String message) {
		if (level.compareTo(logLevel) <= 0) {
			Log.println(level == LOG_LEVEL.VERBOSE ? Log.VERBOSE : Log.DEBUG, "InMobi", message);
		}
	}
}
