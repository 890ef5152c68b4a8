/*
 * Decides carrier integration from the SCAC row alone; the node, address, service and account
 * parameters are accepted but not read.
 */
package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbclasses.YFS_SCACDBHome;
import com.pelmevel.shared.dbi.YFS_SCAC;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * Whether a SCAC's manifests are closed with the carrier: the SCAC's own domestic and
 * international flags.
 */
public class YDMSCACUtils {

	public static boolean isCarrierIntegrationRequired(YFSContext oEnv, String sScac, String sShipNodeKey,
			String sNodeTableName, String sNodeAddressKey, String sService, String sShipperAccountNo) {
		YFS_SCAC oSCAC = YFS_SCACDBHome.getInstance().selectWithPK(oEnv, sScac);
		// A SCAC with no row gives false, and only the exact value Y gives true.
		return oSCAC != null && "Y".equals(oSCAC.getCarrier_Integration());
	}

	public static boolean isInternationalCarrierIntegrationRequired(YFSContext oEnv, String sScac,
			String sShipNodeKey, String sService, String sShipperAccountNo) {
		YFS_SCAC oSCAC = YFS_SCACDBHome.getInstance().selectWithPK(oEnv, sScac);
		// The same rule, applied to the international flag.
		return oSCAC != null && "Y".equals(oSCAC.getIntl_Carrier_Integration());
	}
}
