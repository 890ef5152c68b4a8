/*
 * Singleton home for YFS_SHIPMENT rows as YFS_Shipment entities, keyed by SHIPMENT_KEY; YDMFactory
 * reads and caches shipments through it.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFS_Shipment;

public class YFS_ShipmentDBHome extends YFSDBHome<YFS_Shipment> {

	private static final YFS_ShipmentDBHome instance = new YFS_ShipmentDBHome();

	private YFS_ShipmentDBHome() {
		super("YFS_SHIPMENT", "Shipment", "SHIPMENT_KEY", YFS_Shipment::new);
	}

	public static YFS_ShipmentDBHome getInstance() {
		return instance;
	}
}
