/*
 * Typed view of a YFS_LOAD row: string getters over its columns, plus a lookup of the load's stop
 * at a given node through the stop table.
 */
package com.pelmevel.shared.dbi;

import com.pelmevel.shared.dbclasses.YFS_LoadDBHome;
import com.pelmevel.shared.dbclasses.YFS_Load_StopDBHome;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;

public class YFS_Load extends YFSDBEntity {

	public static String getTableCode() {
		return YFS_LoadDBHome.getInstance().getTableCode();
	}

	public String getLoad_Key() {
		return get("LOAD_KEY");
	}

	public String getLoad_No() {
		return get("LOAD_NO");
	}

	public String getManifest_Key() {
		return get("MANIFEST_KEY");
	}

	public String getTrailer_No() {
		return get("TRAILER_NO");
	}

	public String getIs_Exp_Incl_In_Manifest() {
		return get("IS_EXP_INCL_IN_MANIFEST");
	}

	public String getOrigin_Node() {
		return get("ORIGIN_NODE");
	}

	/** This load's stop at the node, or null. */
	public YFS_Load_Stop getLoadStop(String sNode) {
		// Matches both this load's key and the node, on the context this load was read with; the
		// first matching row is returned.
		PLTQueryBuilder where = new PLTQueryBuilder().appendString("LOAD_KEY", "=", getLoad_Key()).appendAND()
				.appendString("STOP_NODE", "=", sNode);
		return YFS_Load_StopDBHome.getInstance().selectOne(env, where, "");
	}
}
