/*
 * Carries an error code and name/value attributes kept in insertion order. When a code is set,
 * getMessage prints the code and then the attribute map, e.g. E1 {A=1}, or E1 {} with no
 * attributes. An exception built only around a cause has no code and falls back to the normal
 * message.
 */
package com.pelmevel.yfc.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error with a code and attributes; the message shows both.
 */
public class YFCException extends RuntimeException {

	private String errorCode;

	private final Map<String, String> attributes = new LinkedHashMap<>();

	public YFCException(String errorCode) {
		this.errorCode = errorCode;
	}

	public YFCException(Throwable cause) {
		super(cause);
	}

	/**
	 * A repeated name replaces the earlier value but keeps its first position.
	 */
	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttributes(Map<String, String> attrs) {
		attributes.putAll(attrs);
	}

	@Override
	public String getMessage() {
		return errorCode == null ? super.getMessage() : errorCode + " " + attributes;
	}
}
