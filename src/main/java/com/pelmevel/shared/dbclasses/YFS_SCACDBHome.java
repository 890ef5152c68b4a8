/*
 * Singleton home for YFS_SCAC rows as YFS_SCAC entities; the SCAC code itself is the primary key
 * column.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFS_SCAC;

public class YFS_SCACDBHome extends YFSDBHome<YFS_SCAC> {

	private static final YFS_SCACDBHome instance = new YFS_SCACDBHome();

	private YFS_SCACDBHome() {
		super("YFS_SCAC", "Scac", "SCAC", YFS_SCAC::new);
	}

	public static YFS_SCACDBHome getInstance() {
		return instance;
	}
}
