/*
 * Singleton home for YFS_LOAD_SHIPMENT, keyed by LOAD_SHIPMENT_KEY. Its rows are read as plain
 * YFSDBEntity objects, with no typed getters.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFSDBEntity;

public class YFS_Load_ShipmentDBHome extends YFSDBHome<YFSDBEntity> {

	private static final YFS_Load_ShipmentDBHome instance = new YFS_Load_ShipmentDBHome();

	private YFS_Load_ShipmentDBHome() {
		super("YFS_LOAD_SHIPMENT", "LoadShipment", "LOAD_SHIPMENT_KEY", YFSDBEntity::new);
	}

	public static YFS_Load_ShipmentDBHome getInstance() {
		return instance;
	}
}
