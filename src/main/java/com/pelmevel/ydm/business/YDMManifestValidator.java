/*
 * Checks the manifest in a fixed order, SCAC before ship node and presence before existence. It
 * throws a YFCException with an error code at the first failure; the existence errors carry the
 * missing value as an attribute.
 */
package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbclasses.YFS_SCACDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.util.YFCException;

/**
 * Checks that the manifest's own SCAC and ship node are given and exist.
 */
public class YDMManifestValidator {

	private final YFSContext oEnv;

	private final YFS_Manifest oManifest;

	public YDMManifestValidator(YFSContext oEnv, YFS_Manifest oManifest) {
		this.oEnv = oEnv;
		this.oManifest = oManifest;
	}

	public void validate() {
		if (YFCObject.isVoid(oManifest.getScac()))
			throw new YFCException("YDM00086");
		// Looks the code up by primary key in YFS_SCAC; an empty code has already been rejected
		// above.
		if (YFCObject.isNull(YFS_SCACDBHome.getInstance().selectWithPK(oEnv, oManifest.getScac()))) {
			YFCException ex = new YFCException("YDM00087");
			ex.setAttribute("Scac", oManifest.getScac());
			throw ex;
		}
		if (YFCObject.isVoid(oManifest.getShipnode_Key()))
			throw new YFCException("YDM00084");
		// The same existence check for the ship node, looked up by SHIPNODE_KEY.
		if (YFCObject.isNull(YFS_Ship_NodeDBHome.getInstance().selectWithPK(oEnv, oManifest.getShipnode_Key()))) {
			YFCException ex = new YFCException("YDM00085");
			ex.setAttribute("ShipNode", oManifest.getShipnode_Key());
			throw ex;
		}
	}
}
