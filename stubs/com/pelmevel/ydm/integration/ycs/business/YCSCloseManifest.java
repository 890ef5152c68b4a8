/*
 * STAND-IN: the parcel carrier's end-of-day close is an outside server that is not part of this
 * library. This class stands in for it: it answers with an EndOfDayID made from the manifest's
 * own SCAC, ship node and manifest number.
 */
package com.pelmevel.ydm.integration.ycs.business;

import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

public class YCSCloseManifest {

	public YFCDocument closeManifest(YFSContext oEnv, YFS_Manifest oManifest) {
		YFCDocument outDoc = YFCDocument.createDocument("CloseManifest");
		outDoc.getDocumentElement().setAttribute("EndOfDayID",
				oManifest.getScac() + "-" + oManifest.getShipnode_Key() + "-" + oManifest.getManifest_No());
		return outDoc;
	}
}
