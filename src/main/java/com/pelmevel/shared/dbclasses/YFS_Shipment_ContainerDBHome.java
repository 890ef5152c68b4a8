/*
 * Singleton home for YFS_SHIPMENT_CONTAINER, keyed by SHIPMENT_CONTAINER_KEY. Its rows come back
 * as plain YFSDBEntity objects, reachable only through the generic column map.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFSDBEntity;

public class YFS_Shipment_ContainerDBHome extends YFSDBHome<YFSDBEntity> {

	private static final YFS_Shipment_ContainerDBHome instance = new YFS_Shipment_ContainerDBHome();

	private YFS_Shipment_ContainerDBHome() {
		super("YFS_SHIPMENT_CONTAINER", "ShipmentContainer", "SHIPMENT_CONTAINER_KEY", YFSDBEntity::new);
	}

	public static YFS_Shipment_ContainerDBHome getInstance() {
		return instance;
	}
}
