package com.pelmevel.yfc.dblayer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SQL that follows a table name, with its values bound as parameters.
 */
public class PLTQueryBuilder {

	private final StringBuilder sql = new StringBuilder();

	private final List<Object> values = new ArrayList<>();

	private final boolean bIsWhereClause;

	/** A plain condition, which the home puts after " WHERE ". */
	public PLTQueryBuilder() {
		this(true);
	}

	/** With false, the text is put right after the table and carries its own WHERE. */
	public PLTQueryBuilder(boolean bIsWhereClause) {
		this.bIsWhereClause = bIsWhereClause;
	}

	public PLTQueryBuilder append(String text) {
		sql.append(text);
		return this;
	}

	public PLTQueryBuilder appendString(String column, String operator, String value) {
		values.add(value);
		return append(" " + column + " " + operator + " ? ");
	}

	public PLTQueryBuilder appendYTimestamp(String column, String operator, Timestamp value) {
		values.add(value);
		return append(" " + column + " " + operator + " ? ");
	}

	public PLTQueryBuilder appendAND() {
		return append(" AND ");
	}

	public PLTQueryBuilder appendOR() {
		return append(" OR ");
	}

	public PLTQueryBuilder appendWHERE() {
		return append(" WHERE ");
	}

	public PLTQueryBuilder appendOpenParenthesis() {
		return append(" ( ");
	}

	public PLTQueryBuilder appendCloseParenthesis() {
		return append(" ) ");
	}

	/** The SQL that follows the table name. */
	@Override
	public String toString() {
		return (bIsWhereClause ? " WHERE " : " ") + sql;
	}

	public List<Object> getValues() {
		return values;
	}
}
