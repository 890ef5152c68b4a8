/*
 * Singleton home for YFS_MANIFEST rows as YFS_Manifest entities. It overrides key lookup so a
 * manifest can be found either by its own key or by the triple of manifest number, ship node and
 * SCAC.
 */
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCElement;

public class YFS_ManifestDBHome extends YFSDBHome<YFS_Manifest> {

	private static final YFS_ManifestDBHome instance = new YFS_ManifestDBHome();

	private YFS_ManifestDBHome() {
		super("YFS_MANIFEST", "Manifest", "MANIFEST_KEY", YFS_Manifest::new);
	}

	public static YFS_ManifestDBHome getInstance() {
		return instance;
	}

	/** By ManifestKey; without it, by ManifestNo, ShipNode and Scac. */
	@Override
	public YFS_Manifest selectWithKey(YFSContext env, YFCElement elem) {
		// An empty ManifestKey counts as absent too, because isVoid treats "" like null.
		if (!YFCObject.isVoid(elem.getAttribute("ManifestKey")))
			return super.selectWithKey(env, elem);
		// Several rows may match the triple; selectOne returns whichever the database lists first.
		return selectOne(env, new PLTQueryBuilder().appendString("MANIFEST_NO", "=", elem.getAttribute("ManifestNo"))
				.appendAND().appendString("SHIPNODE_KEY", "=", elem.getAttribute("ShipNode"))
				.appendAND().appendString("SCAC", "=", elem.getAttribute("Scac")), "");
	}
}
