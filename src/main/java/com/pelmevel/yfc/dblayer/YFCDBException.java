package com.pelmevel.yfc.dblayer;

/**
 * A database error, as the DB layer throws it.
 */
public class YFCDBException extends RuntimeException {

	public YFCDBException(Throwable cause) {
		super(cause);
	}
}
