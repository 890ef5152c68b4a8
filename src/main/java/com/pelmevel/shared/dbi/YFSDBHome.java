/*
 * Generic table access that turns JDBC rows into entities and writes them back. A query is built
 * as "SELECT table.* FROM table" plus a PLTQueryBuilder's text, and the builder's values are bound
 * in order as parameters. Each row's columns fill a fresh entity from the factory, which also gets
 * this home and the context. Entities keep the home, so their update and getXML calls come back
 * here, and column and attribute names are mapped in both directions. SQL errors become the
 * unchecked YFCDBException.
 */
package com.pelmevel.shared.dbi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * A table's home: reads its rows as entities and writes them back. Attribute names map to
 * columns CamelCase to UPPER_SNAKE, but ShipNode is SHIPNODE_KEY.
 */
public class YFSDBHome<T extends YFSDBEntity> {

	private final String tableCode;

	private final String xmlName;

	private final String primaryKey;

	private final Supplier<T> factory;

	protected YFSDBHome(String tableCode, String xmlName, String primaryKey, Supplier<T> factory) {
		this.tableCode = tableCode;
		this.xmlName = xmlName;
		this.primaryKey = primaryKey;
		this.factory = factory;
	}

	public String getTableCode() {
		return tableCode;
	}

	public String getXMLName() {
		return xmlName;
	}

	/**
	 * Inserts an underscore before each capital that follows a lowercase letter or digit, then
	 * uppercases the whole name. For example, ManifestNo becomes MANIFEST_NO and LoadKey becomes
	 * LOAD_KEY.
	 */
	public String getColumnName(String attribute) {
		if (attribute.equals("ShipNode"))
			return "SHIPNODE_KEY";
		return attribute.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
	}

	/**
	 * Capitalizes the first letter of each underscore part and lowercases the rest, so
	 * MANIFEST_CLOSED_FLAG becomes ManifestClosedFlag. Every part must be non-empty, because
	 * charAt(0) is read.
	 */
	String getAttributeName(String column) {
		if (column.equals("SHIPNODE_KEY"))
			return "ShipNode";
		StringBuilder name = new StringBuilder();
		for (String part : column.split("_"))
			name.append(part.charAt(0)).append(part.substring(1).toLowerCase());
		return name.toString();
	}

	/** By the key attribute; null when it is void or no row has it. */
	public T selectWithKey(YFSContext env, YFCElement elem) {
		// The key attribute is derived from the primary-key column; for example, MANIFEST_KEY
		// gives ManifestKey.
		String key = elem.getAttribute(getAttributeName(primaryKey));
		return YFCObject.isVoid(key) ? null : selectWithPK(env, key);
	}

	public T selectWithPK(YFSContext env, String key) {
		return selectOne(env, new PLTQueryBuilder().appendString(primaryKey, "=", key), "");
	}

	/**
	 * The appended " FOR UPDATE" keeps the row locked in this context's transaction until commit
	 * or rollback.
	 */
	public T selectWithPKForUpdWait(YFSContext env, String key) {
		return selectOne(env, new PLTQueryBuilder().appendString(primaryKey, "=", key), " FOR UPDATE");
	}

	/** The first row found, or null. */
	public T selectOne(YFSContext env, PLTQueryBuilder where, String suffix) {
		// A max of 0 means no JDBC row limit, so every match is fetched before the first one is
		// taken.
		List<T> rows = select(env, where, suffix, 0);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * Returns a raw List of T. max caps the rows read, and 0 means no cap.
	 */
	public List listWithWhere(YFSContext env, PLTQueryBuilder where, int max) {
		return select(env, where, "", max);
	}

	public int countWithWhere(YFSContext env, PLTQueryBuilder where) {
		// The text after the table name comes from where.toString(), so a builder that carries its
		// own joins works here too.
		try (PreparedStatement ps = prepare(env, "SELECT COUNT(*) FROM " + tableCode + where, where.getValues());
				ResultSet rs = ps.executeQuery()) {
			// COUNT(*) always yields exactly one row, so the result of next() is not checked.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
	}

	private List<T> select(YFSContext env, PLTQueryBuilder where, String suffix, int max) {
		// The builder supplies either " WHERE cond" or joined tables with their own WHERE; suffix
		// goes last, as in " FOR UPDATE".
		String sql = "SELECT " + tableCode + ".* FROM " + tableCode + where + suffix;
		try (PreparedStatement ps = prepare(env, sql, where.getValues())) {
			// setMaxRows(0) means no limit.
			ps.setMaxRows(max);
			List<T> rows = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					T o = factory.get();
					// home and env are set on the entity so that its later update, getXML and
					// navigation calls work.
					o.home = this;
					o.env = env;
					for (int i = 1; i <= md.getColumnCount(); i++)
						o.values.put(md.getColumnName(i), rs.getObject(i));
					rows.add(o);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
	}

	/**
	 * Sets every column in the entity's map, in insertion order, then appends the key value as the
	 * last parameter, for the WHERE.
	 */
	void update(YFSContext env, YFSDBEntity o) {
		List<Object> values = new ArrayList<>(o.values.values());
		values.add(o.values.get(primaryKey));
		// For example, a map holding LOAD_KEY and LOAD_NO gives "UPDATE YFS_LOAD SET LOAD_KEY = ?,
		// LOAD_NO = ? WHERE LOAD_KEY = ?" with three parameters.
		String sql = "UPDATE " + tableCode + " SET " + String.join(" = ?, ", o.values.keySet()) + " = ? WHERE "
				+ primaryKey + " = ?";
		try (PreparedStatement ps = prepare(env, sql, values)) {
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
	}

	YFCElement getXML(YFSDBEntity o) {
		// Each call makes a new document with one root element; only non-null columns become
		// attributes, named through getAttributeName.
		YFCElement elem = YFCDocument.createDocument(xmlName).getDocumentElement();
		o.values.forEach((column, value) -> {
			if (value != null)
				elem.setAttribute(getAttributeName(column), value.toString());
		});
		return elem;
	}

	private static PreparedStatement prepare(YFSContext env, String sql, List<Object> values) throws SQLException {
		// The statement runs on the context's connection, so it joins that connection's open
		// transaction; JDBC parameter indexes start at 1.
		PreparedStatement ps = env.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.size(); i++)
			ps.setObject(i + 1, values.get(i));
		return ps;
	}
}
