package com.pelmevel.shared.dbi;

import java.util.LinkedHashMap;
import java.util.Map;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * A row of a table: its columns' values and the context it is read and written on.
 */
public class YFSDBEntity {

	final Map<String, Object> values = new LinkedHashMap<>();

	YFSDBHome<?> home;

	YFSContext env;

	public void setDBContext(YFSContext env) {
		this.env = env;
	}

	public String getTableName() {
		return home.getTableCode();
	}

	/** Copies each attribute whose column the table has. */
	public void readXML(YFCElement elem) {
		elem.getAttributes().forEach((name, value) -> {
			if (values.containsKey(home.getColumnName(name)))
				values.put(home.getColumnName(name), value);
		});
	}

	/** Writes the row back by its key. */
	public void update() {
		home.update(env, this);
	}

	/** The row as an element of the table's XML name, one attribute a non-null column. */
	public YFCElement getXML() {
		return home.getXML(this);
	}

	protected String get(String column) {
		return (String) values.get(column);
	}

	protected void set(String column, String value) {
		values.put(column, value);
	}
}
