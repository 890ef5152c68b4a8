/*
 * Typed view of a YFS_LOAD_STOP row; setStop_Reached changes only the map until update writes it.
 */
package com.pelmevel.shared.dbi;

public class YFS_Load_Stop extends YFSDBEntity {

	public String getLoad_Stop_Key() {
		return get("LOAD_STOP_KEY");
	}

	public String getStop_Reached() {
		return get("STOP_REACHED");
	}

	public void setStop_Reached(String flag) {
		set("STOP_REACHED", flag);
	}
}
