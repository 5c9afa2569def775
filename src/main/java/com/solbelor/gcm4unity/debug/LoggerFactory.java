/*
 * Creates a fresh Logger tagged with the class's fully qualified name and left at level None.
 */
package com.solbelor.gcm4unity.debug;

public class LoggerFactory
{
	public static Logger getLogger(Class<?> clz)
	{
		Logger logger = new Logger();
		logger.setTag(clz.getName());
		return logger;
	}
}
