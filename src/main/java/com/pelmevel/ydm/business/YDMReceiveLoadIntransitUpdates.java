/*
 * Handles an in-transit update for a load, and acts only when LoadLeftOrigin is Y. It then locks
 * the load and marks the load's stop at its origin node as reached. Next, it confirms each linked
 * shipment whose pickup stop is that stop and whose confirm updates are not done, one at a time
 * through YDMConfirmShipment. The flag set through setManifestBeingClosed is only copied onto each
 * confirm document.
 */
package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Load_Stop;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * When a load leaves its origin, its stop there is reached and the unconfirmed shipments picked
 * up at that stop are confirmed.
 */
public class YDMReceiveLoadIntransitUpdates {

	private boolean bManifestBeingClosed = false;

	public void setManifestBeingClosed(boolean bManifestBeingClosed) {
		this.bManifestBeingClosed = bManifestBeingClosed;
	}

	public void receiveIntransitUpdates(YFSContext oEnv, YFCDocument inDoc, boolean bFlag) {
		YFCElement eLoad = inDoc.getDocumentElement();
		// Any other value, including a missing attribute, leaves everything unchanged.
		if (!YFCObject.equals(eLoad.getAttribute("LoadLeftOrigin"), "Y"))
			return;

		// The load must exist and must have a stop at its origin node, or the following calls
		// dereference null.
		YFS_Load oLoad = YDMFactory.getCache(oEnv).getLoad(oEnv, eLoad.getAttribute("LoadKey"), true);
		YFS_Load_Stop oStop = oLoad.getLoadStop(oLoad.getOrigin_Node());
		oStop.setStop_Reached("Y");
		oStop.update();

		PLTQueryBuilder where = new PLTQueryBuilder(false).append(", YFS_LOAD_SHIPMENT").appendWHERE()
				.append("YFS_LOAD_SHIPMENT.SHIPMENT_KEY = YFS_SHIPMENT.SHIPMENT_KEY").appendAND()
				.appendString("YFS_LOAD_SHIPMENT.LOAD_KEY", "=", oLoad.getLoad_Key()).appendAND()
				.appendString("YFS_LOAD_SHIPMENT.PICKUP_STOP_KEY", "=", oStop.getLoad_Stop_Key()).appendAND()
				.appendString("YFS_SHIPMENT.SHIPMENT_CONFIRM_UPDATES_DONE", "=", "N");
		// The join picks the shipments linked to this load with this pickup stop, and
		// Integer.MAX_VALUE sets no practical cap. Each confirmation then rereads its shipment
		// through the cache with a lock.
		for (Object o : YFS_ShipmentDBHome.getInstance().listWithWhere(oEnv, where, Integer.MAX_VALUE)) {
			YFCDocument confirmShipmentDoc = YFCDocument.createDocument("Shipment");
			YFCElement eShipment = confirmShipmentDoc.getDocumentElement();
			eShipment.setAttribute("ShipmentKey", ((YFS_Shipment) o).getShipment_Key());
			eShipment.setAttribute("ManifestBeingClosed", bManifestBeingClosed);
			if (!YFCObject.isVoid(eLoad.getAttribute("TrailerNo")))
				eShipment.setAttribute("TrailerNo", eLoad.getAttribute("TrailerNo"));
			new YDMConfirmShipment().confirmShipment(oEnv, confirmShipmentDoc, false);
		}
	}
}
