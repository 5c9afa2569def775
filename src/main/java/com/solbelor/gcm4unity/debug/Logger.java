/*
 * Wraps android.util.Log with a tag and a minimum level that filters each call.
 */
package com.solbelor.gcm4unity.debug;

import android.util.Log;

public class Logger
{
	private String tag;

	/**
	 * Starts at None, so a new Logger prints nothing until setLevel lowers the level.
	 */
	private Level level = Level.None;

	public enum Level
	{
		/**
		 * The filters compare declaration order, so None has to stay last to silence every call.
		 */
		Verbose, Debug, Info, Warn, Error, None;
	}

	public Logger()
	{

	}

	public Logger(String tag_)
	{
		this.tag = tag_;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public Level getLevel()
	{
		return level;
	}

	public void setLevel(Level level)
	{
		this.level = level;
	}

	public void v(String msg)
	{
		// A call prints when the set level is at or before its own. With level Info, d is skipped
		// because Info comes after Debug, while e still prints.
		if (level.compareTo(Level.Verbose) <= 0)
		{
			Log.v(tag, msg);
		}
	}

	public void d(String msg)
	{
		if (level.compareTo(Level.Debug) <= 0)
		{
			Log.d(tag, msg);
		}
	}

	public void i(String msg)
	{
		if (level.compareTo(Level.Info) <= 0)
		{
			Log.i(tag, msg);
		}
	}

	public void w(String msg)
	{
		if (level.compareTo(Level.Warn) <= 0)
		{
			Log.w(tag, msg);
		}
	}

	public void e(String msg)
	{
		if (level.compareTo(Level.Error) <= 0)
		{
			Log.e(tag, msg);
		}
	}
}
