package com.hp.cdsplus.util;

import com.hp.cdsplus.util.logger.LoggerUtil;

/**
 * <p>
 * This class contains the util methods that are used across the importer.
 * </p>
 * 
 *
 */
public class Utils {

	/**
	 * <p>
	 * This method implements a sleep the current thread of execution.
	 * </p>
	 * 
	 * @param time
	 *            to stop the execution for
	 */
	public static void pause(long time) {
		// An interrupt ends the sleep early. The exception is logged and not rethrown; the
		// thread's interrupt flag is set again so the caller can still see the interrupt.
		try {
			Thread.sleep(time);
		} catch (InterruptedException ie) {
			LoggerUtil.error("we can't sleep");
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * <p>
	 * This method is to check the string not to have null
	 * </p>
	 * 
	 * @param value
	 *            to check for not null
	 * @return true if not null else false
	 */
	public static boolean isNotNull(String value) {
		// Unlike the Object overload below, an empty string counts as null here.
		if (value == null || value.equals("")) {
			return false;
		}
		return true;
	}

	public static boolean isNotNull(Object value) {
		if (value != null) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * This method checks for null and if null throws Null Pointer Exception
	 * otherwise returns a string
	 * </p>
	 * 
	 * @param value
	 *            the string to be null checked
	 * @return value if non null
	 * 
	 */
	public static String nullCheck(String field, String value) {
		// An empty string fails the same way as null. The field name goes into the exception
		// message.
		if ((value == null) || value.equals(""))
			throw new NullPointerException(field + " must have a value");
		return value;
	}
}
