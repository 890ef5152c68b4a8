/*
 * Gives each named category its own JDK logger, fetched once when the category is built. Every
 * call forwards to that logger, so the logger's level decides what shows: at FINER the timer
 * markers and debug messages show, but verbose ones do not.
 */
package com.pelmevel.yfc.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log category over java.util.logging: debug is FINE, verbose is FINEST, timers are FINER.
 */
public class YFCLogCategory {

	private final Logger logger;

	private YFCLogCategory(String name) {
		logger = Logger.getLogger(name);
	}

	/**
	 * Returns a new wrapper on each call, but Logger.getLogger gives back the same logger for the
	 * same name, so instances share its level and handlers.
	 */
	public static YFCLogCategory instance(String name) {
		return new YFCLogCategory(name);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void verbose(String message) {
		logger.finest(message);
	}

	/**
	 * No time is measured here; begin and end markers are paired in the log only by name.
	 */
	public void beginTimer(String name) {
		logger.finer("Begin " + name);
	}

	public void endTimer(String name) {
		logger.finer("End " + name);
	}
}
