/*
 * Typed view of a YFS_SHIP_NODE row, exposing two of its string columns.
 */
package com.pelmevel.shared.dbi;

public class YFS_Ship_Node extends YFSDBEntity {

	public String getDcm_Integration_Real_Time() {
		return get("DCM_INTEGRATION_REAL_TIME");
	}

	public String getShip_Node_Address_Key() {
		return get("SHIP_NODE_ADDRESS_KEY");
	}
}
