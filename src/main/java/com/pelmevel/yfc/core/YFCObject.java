package com.pelmevel.yfc.core;

import java.util.Objects;

public class YFCObject {

	public static boolean equals(Object o1, Object o2) {
		return Objects.equals(o1, o2);
	}

	/** True for null and for an empty string. */
	public static boolean isVoid(Object o) {
		return o == null || "".equals(o);
	}

	public static boolean isNull(Object o) {
		return o == null;
	}
}
