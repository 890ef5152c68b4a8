package com.pelmevel.yfs.core;

public class YFSSystem {

	/** A system property, as set with -D. */
	public static String getProperty(String name) {
		return System.getProperty(name);
	}
}
