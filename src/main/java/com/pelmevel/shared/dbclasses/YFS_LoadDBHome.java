/*
 * Singleton home for the YFS_LOAD table. Its rows become YFS_Load entities, keyed by LOAD_KEY and
 * named Load in XML.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFS_Load;

public class YFS_LoadDBHome extends YFSDBHome<YFS_Load> {

	private static final YFS_LoadDBHome instance = new YFS_LoadDBHome();

	private YFS_LoadDBHome() {
		super("YFS_LOAD", "Load", "LOAD_KEY", YFS_Load::new);
	}

	public static YFS_LoadDBHome getInstance() {
		return instance;
	}
}
