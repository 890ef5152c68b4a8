package com.pelmevel.yfc.date;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;

/**
 * The date and time type of the DB layer.
 */
public class YTimestamp extends Timestamp {

	public YTimestamp(long time) {
		super(time);
	}

	public String getDateTimeString(Locale locale) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(this);
	}
}
