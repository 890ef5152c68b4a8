/*
 * Locks and reads the named load through the context's cache, overlays the input element's
 * attributes on its columns, then writes every column back.
 */
package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Changes the load named by LoadKey to the input's attributes.
 */
public class YDMManageLoad {

	public void manageLoad(YFSContext oEnv, YFCDocument inDoc, boolean bFlag) {
		YFCElement eLoad = inDoc.getDocumentElement();
		YFS_Load oLoad = YDMFactory.getCache(oEnv).getLoad(oEnv, eLoad.getAttribute("LoadKey"), true);
		// Only attributes whose mapped column already exists in the row are copied.
		oLoad.readXML(eLoad);
		oLoad.update();
	}
}
