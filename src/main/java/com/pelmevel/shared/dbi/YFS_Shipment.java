/*
 * Typed view of a YFS_SHIPMENT row. It has getters for keys and status flags, and setters that
 * change only the column map until update. It also finds the load the shipment is on through the
 * load-shipment link table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_LoadDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

public class YFS_Shipment extends YFSDBEntity {

	public static String getTableCode() {
		return YFS_ShipmentDBHome.getInstance().getTableCode();
	}

	public String getShipment_Key() {
		return get("SHIPMENT_KEY");
	}

	public String getShipment_No() {
		return get("SHIPMENT_NO");
	}

	public String getManifest_Key() {
		return get("MANIFEST_KEY");
	}

	public String getShipment_Confirm_Updates_Done() {
		return get("SHIPMENT_CONFIRM_UPDATES_DONE");
	}

	public void setShipment_Confirm_Updates_Done(String flag) {
		set("SHIPMENT_CONFIRM_UPDATES_DONE", flag);
	}

	public String getIs_Pack_Process_Complete() {
		return get("IS_PACK_PROCESS_COMPLETE");
	}

	public String getShipment_Containerized_Flag() {
		return get("SHIPMENT_CONTAINERIZED_FLAG");
	}

	public String getBreakBulkLoadKey() {
		return get("BREAK_BULK_LOAD_KEY");
	}

	public void setTrailer_No(String trailerNo) {
		set("TRAILER_NO", trailerNo);
	}

	/** Y when the shipment is integrated with the carrier as a whole, not per container. */
	public String isShipmentLevelIntegration() {
		return get("SHIPMENT_LEVEL_INTEGRATION");
	}

	/** The load this shipment is on through YFS_LOAD_SHIPMENT, or null. */
	public YFS_Load getLoadFromLoadShipment() {
		// With false, the builder text follows "FROM YFS_LOAD" directly. This gives "SELECT
		// YFS_LOAD.* FROM YFS_LOAD , YFS_LOAD_SHIPMENT WHERE YFS_LOAD_SHIPMENT.LOAD_KEY =
		// YFS_LOAD.LOAD_KEY AND YFS_LOAD_SHIPMENT.SHIPMENT_KEY = ?", so only load columns fill the
		// entity.
		PLTQueryBuilder where = new PLTQueryBuilder(false).append(", YFS_LOAD_SHIPMENT").appendWHERE()
				.append("YFS_LOAD_SHIPMENT.LOAD_KEY = YFS_LOAD.LOAD_KEY").appendAND()
				.appendString("YFS_LOAD_SHIPMENT.SHIPMENT_KEY", "=", getShipment_Key());
		// If several loads link to the shipment, the first row found is returned.
		return YFS_LoadDBHome.getInstance().selectOne(env, where, "");
	}
}
