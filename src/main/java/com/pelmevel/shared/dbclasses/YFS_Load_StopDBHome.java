/*
 * Singleton home for YFS_LOAD_STOP, keyed by LOAD_STOP_KEY. YFS_Load.getLoadStop queries it to
 * find a load's stop at a node.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFS_Load_Stop;

public class YFS_Load_StopDBHome extends YFSDBHome<YFS_Load_Stop> {

	private static final YFS_Load_StopDBHome instance = new YFS_Load_StopDBHome();

	private YFS_Load_StopDBHome() {
		super("YFS_LOAD_STOP", "LoadStop", "LOAD_STOP_KEY", YFS_Load_Stop::new);
	}

	public static YFS_Load_StopDBHome getInstance() {
		return instance;
	}
}
