package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Confirms the shipment named by ShipmentKey: its confirm updates are done, and it takes the
 * given TrailerNo.
 */
public class YDMConfirmShipment {

	public void confirmShipment(YFSContext oEnv, YFCDocument inDoc, boolean bFlag) {
		YFCElement eShipment = inDoc.getDocumentElement();
		YFS_Shipment oShipment = YDMFactory.getCache(oEnv).getShipment(oEnv,
				eShipment.getAttribute("ShipmentKey"), true, false, false);
		oShipment.setShipment_Confirm_Updates_Done("Y");
		if (!YFCObject.isVoid(eShipment.getAttribute("TrailerNo")))
			oShipment.setTrailer_No(eShipment.getAttribute("TrailerNo"));
		oShipment.update();
	}
}
