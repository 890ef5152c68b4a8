/*
 * Answers level checks against the shared com.pelmevel logger, so they follow that logger's level
 * or the level it inherits; toString gives the text null for a null object.
 */
package com.pelmevel.yfc.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class YFCLogUtil {

	private static final Logger logger = Logger.getLogger("com.pelmevel");

	public static boolean isTimerEnabled() {
		return logger.isLoggable(Level.FINER);
	}

	public static boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public static String toString(Object env) {
		return String.valueOf(env);
	}
}
