package com.pelmevel.ydm.business;

import java.util.logging.Logger;

import com.pelmevel.shared.dbclasses.YFS_ManifestDBHome;
import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * The API's output documents and its events. No event handler is configured, so an event is
 * raised as an INFO log line.
 */
public class YDMWorkflowBridge {

	private static final Logger logger = Logger.getLogger(YDMWorkflowBridge.class.getName());

	/** The Manifest document of the manifest as stored. */
	public static YFCDocument getManifestOutDoc(YFSContext oEnv, String sApiName, YFS_Manifest oManifest,
			YFCDocument inDoc) {
		return YFS_ManifestDBHome.getInstance().selectWithPK(oEnv, oManifest.getManifest_Key()).getXML()
				.getOwnerDocument();
	}

	public static void raiseOnSuccessEventForManifest(YFSContext oEnv, String sTransactionId,
			YFS_Manifest oManifest) {
		logger.info(sTransactionId + ".ON_SUCCESS " + oManifest.getXML());
	}
}
