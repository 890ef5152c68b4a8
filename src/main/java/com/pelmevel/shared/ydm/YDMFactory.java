/*
 * Per-context cache of entities, keyed by "table:key". The two-argument getters only look in the
 * cache and give null on a miss. The overloads that take lock flags read the row on a miss, FOR
 * UPDATE when asked, and cache it. Later calls in the same context then share that object and its
 * unsaved changes.
 */
package com.pelmevel.shared.ydm;

import java.util.HashMap;
import java.util.Map;

import com.pelmevel.shared.dbclasses.YFS_LoadDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbi.YFSDBEntity;
import com.pelmevel.shared.dbi.YFSDBHome;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;

/**
 * A context's object cache: one object per row and context.
 */
public class YDMFactory {

	private final Map<String, Object> objects = new HashMap<>();

	public static YDMFactory getCache(YFSContext env) {
		return env.getCache();
	}

	public void addObjectToCache(String tableCode, String key, Object object) {
		// The table YFS_LOAD with key L1 is stored under "YFS_LOAD:L1"; a second add for the same
		// row replaces the first.
		objects.put(tableCode + ":" + key, object);
	}

	public YFS_Shipment getShipment(YFSContext env, String key) {
		return (YFS_Shipment) objects.get(YFS_Shipment.getTableCode() + ":" + key);
	}

	/**
	 * Only bLock affects the read; b1 and b2 are ignored.
	 */
	public YFS_Shipment getShipment(YFSContext env, String key, boolean bLock, boolean b1, boolean b2) {
		return getOrRead(YFS_ShipmentDBHome.getInstance(), env, key, bLock);
	}

	public YFS_Load getLoad(YFSContext env, String key) {
		return (YFS_Load) objects.get(YFS_Load.getTableCode() + ":" + key);
	}

	public YFS_Load getLoad(YFSContext env, String key, boolean bLock) {
		return getOrRead(YFS_LoadDBHome.getInstance(), env, key, bLock);
	}

	/** The cached object, else the row read (FOR UPDATE when bLock) and cached. */
	@SuppressWarnings("unchecked")
	private <T extends YFSDBEntity> T getOrRead(YFSDBHome<T> home, YFSContext env, String key, boolean bLock) {
		T o = (T) objects.get(home.getTableCode() + ":" + key);
		if (o == null) {
			// On a cache hit no read happens, so bLock takes no lock if the row was cached earlier
			// by an unlocked read.
			o = bLock ? home.selectWithPKForUpdWait(env, key) : home.selectWithPK(env, key);
			// A key that finds no row is not cached, so it is queried again on the next call.
			if (o != null)
				addObjectToCache(home.getTableCode(), key, o);
		}
		return o;
	}
}
