/*
 * Typed view of a YFS_MANIFEST row. The setters change only the entity's column map, so the caller
 * must call update to store them. getShip_Node reads the node row on the context this manifest was
 * read with.
 */
package com.pelmevel.shared.dbi;

import java.sql.Timestamp;

import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.yfc.date.YTimestamp;

public class YFS_Manifest extends YFSDBEntity {

	public String getManifest_Key() {
		return get("MANIFEST_KEY");
	}

	public String getManifest_No() {
		return get("MANIFEST_NO");
	}

	public String getShipnode_Key() {
		return get("SHIPNODE_KEY");
	}

	public YFS_Ship_Node getShip_Node() {
		// Queries the database on every call, without the cache, and returns null when no node row
		// has the key.
		return YFS_Ship_NodeDBHome.getInstance().selectWithPK(env, getShipnode_Key());
	}

	public String getScac() {
		return get("SCAC");
	}

	public YTimestamp getManifest_Date() {
		// The driver must return MANIFEST_DATE as a java.sql.Timestamp; the value is rewrapped as
		// a YTimestamp with the same millisecond time.
		Timestamp date = (Timestamp) values.get("MANIFEST_DATE");
		return date == null ? null : new YTimestamp(date.getTime());
	}

	public String getManifest_Status() {
		return get("MANIFEST_STATUS");
	}

	public void setManifest_Status(String status) {
		set("MANIFEST_STATUS", status);
	}

	public String getManifest_Closed_Flag() {
		return get("MANIFEST_CLOSED_FLAG");
	}

	public void setManifest_Closed_Flag(String flag) {
		set("MANIFEST_CLOSED_FLAG", flag);
	}

	public String getTrailer_No() {
		return get("TRAILER_NO");
	}

	public void setTrailer_No(String trailerNo) {
		set("TRAILER_NO", trailerNo);
	}

	public void setExternal_Manifest_No(String externalManifestNo) {
		set("EXTERNAL_MANIFEST_NO", externalManifestNo);
	}

	public String getShipper_Account_No() {
		return get("SHIPPER_ACCOUNT_NO");
	}

	public String getManifest_Location() {
		return get("MANIFEST_LOCATION");
	}
}
