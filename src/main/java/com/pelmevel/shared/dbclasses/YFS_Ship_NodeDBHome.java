/*
 * Singleton home for YFS_SHIP_NODE rows as YFS_Ship_Node entities, keyed by SHIPNODE_KEY, the
 * column the ShipNode attribute maps to.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFS_Ship_Node;

public class YFS_Ship_NodeDBHome extends YFSDBHome<YFS_Ship_Node> {

	private static final YFS_Ship_NodeDBHome instance = new YFS_Ship_NodeDBHome();

	private YFS_Ship_NodeDBHome() {
		super("YFS_SHIP_NODE", "ShipNode", "SHIPNODE_KEY", YFS_Ship_Node::new);
	}

	public static YFS_Ship_NodeDBHome getInstance() {
		return instance;
	}
}
