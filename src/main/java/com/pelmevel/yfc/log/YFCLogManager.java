/*
 * Holds one global verbose-logging switch, false until some caller sets it.
 */
package com.pelmevel.yfc.log;

public class YFCLogManager {

	public static boolean verboseEnabled = false;
}
