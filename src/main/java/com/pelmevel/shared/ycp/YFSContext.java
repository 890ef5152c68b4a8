/*
 * Holds one JDBC connection with auto-commit off, so every statement the homes run stays in one
 * transaction until commit or rollback. It also holds a YDMFactory cache of entities, which lasts
 * until clearCache replaces it. close ends the connection.
 */
package com.pelmevel.shared.ycp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;

import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCDBException;

/**
 * One JDBC connection, with auto-commit off, and its object cache.
 */
public class YFSContext {

	private final Connection connection;

	private YDMFactory cache = new YDMFactory();

	public YFSContext(String jdbcUrl) {
		try {
			connection = DriverManager.getConnection(jdbcUrl);
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public YDMFactory getCache() {
		return cache;
	}

	public void clearCache() {
		// A fresh factory drops every cached entity, so later reads go back to the database.
		cache = new YDMFactory();
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() {
		try {
			connection.rollback();
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			throw new YFCDBException(e);
		}
	}

	public YTimestamp getDBDate() {
		// Taken from the JVM clock, not from the database server.
		return new YTimestamp(System.currentTimeMillis());
	}

	public Locale getYFCLocale() {
		return Locale.getDefault();
	}
}
