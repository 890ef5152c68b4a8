package com.pelmevel.shared.dbi;

public class YFS_SCAC extends YFSDBEntity {

	/** Y when the carrier's domestic services need carrier integration. */
	public String getCarrier_Integration() {
		return get("CARRIER_INTEGRATION");
	}

	/** Y when the carrier's international services need carrier integration. */
	public String getIntl_Carrier_Integration() {
		return get("INTL_CARRIER_INTEGRATION");
	}
}
