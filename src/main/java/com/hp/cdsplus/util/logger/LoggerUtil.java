package com.hp.cdsplus.util.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * <p>
 * Static facade over a log4j Logger, used across the importer.
 * </p>
 * 
 *
 */
public class LoggerUtil {

	private static final Logger logger = Logger.getLogger(LoggerUtil.class);

	public static void debug(String message) {
		logger.debug(message);
	}

	public static void warn(String message) {
		logger.warn(message);
	}

	public static void error(String message) {
		logger.error(message);
	}

	/**
	 * Logs the throwable with its stack trace
	 * 
	 * @param t
	 */
	public static void logStackTrace(Throwable t) {
		logger.error(t.getMessage(), t);
	}

	/**
	 * @return the current time; its first ten characters are the date as
	 *         yyyy-MM-dd
	 */
	public static String getTimeStamp() {
		// SimpleDateFormat is not thread-safe, so a new one is made on each call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
