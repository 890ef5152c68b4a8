package com.pelmevel.shared.ysc.util;

import java.sql.SQLException;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBException;

public class YSCMultiSchemaHelper {

	public static class ConnectionHelper {

		/** Returns {new context on the same database, name}. */
		public static Object[] getNewContext(YFSContext env, String name) {
			try {
				return new Object[] { new YFSContext(env.getConnection().getMetaData().getURL()), name };
			} catch (SQLException e) {
				throw new YFCDBException(e);
			}
		}

		/** There is one schema, so no partition is held for the pair. */
		public static void removePartitionFromContext(Object[] pair, String name) {
		}
	}
}
