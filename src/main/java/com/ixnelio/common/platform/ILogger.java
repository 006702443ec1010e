/*
 * Declares the logging calls the common code makes at debug, info, warn and err levels; every
 * level accepts a plain message or a format with arguments, err, info and warn also accept an
 * exception, and init takes a tag and a debug flag.
 */
package com.ixnelio.common.platform;

/**
 * Platform logger. com.ixnelio.common.utils.Log forwards every call here unchanged.
 */
public interface ILogger {

	public void debug(String msg);

	public void debug(String msgFormat, Object... args);

	public void err(String msg);

	public void err(String msgFormat, Object... args);

	public void err(String msg, Exception e);

	public void err(String msg, Throwable tr);

	public void info(String msg);

	public void info(String msgFormat, Object... args);

	public void info(String msg, Exception e);

	public void init(String tag, boolean debug);

	public void warn(Exception e);

	public void warn(String msg);

	public void warn(String msgFormat, Object... args);

	public void warn(String msg, Exception e);
}
