/*
 * Closes a shipping manifest by first validating the input that identifies it and writing status
 * 1200 on a separate context. In synchronous mode it then confirms each pending load and shipment
 * on that context, committing one at a time, before locking the manifest on the caller's context,
 * optionally calling carrier integration, and marking it closed with status 2000. In asynchronous
 * mode it only triggers the agents for the close transaction. Two system properties are read into
 * instance fields at the start of each closeManifest call and shape the filtering and the confirm
 * input. If an error follows a successful 1200 write, status 1300 is written.
 */
package com.pelmevel.ydm.business;

import com.pelmevel.shared.dbclasses.YFS_LoadDBHome;
import com.pelmevel.shared.dbclasses.YFS_Load_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Load_StopDBHome;
import com.pelmevel.shared.dbclasses.YFS_ManifestDBHome;
import com.pelmevel.shared.dbclasses.YFS_SCACDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_ShipmentDBHome;
import com.pelmevel.shared.dbclasses.YFS_Shipment_ContainerDBHome;
import com.pelmevel.shared.dbi.YFS_Load;
import com.pelmevel.shared.dbi.YFS_Manifest;
import com.pelmevel.shared.dbi.YFS_SCAC;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Shipment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.shared.ycs.YCSException;
import com.pelmevel.shared.ydm.YDMFactory;
import com.pelmevel.shared.ysc.util.YSCMultiSchemaHelper;
import com.pelmevel.ycp.agent.server.YCPAgentTrigger;
import com.pelmevel.ydm.integration.ycs.business.YCSCloseManifest;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * This class can be used to Mark a Manifest as Closed.
 */
public class YDMCloseManifest {

	/**
	 * Shared logger for the timers and debug output used throughout the class.
	 */
	private static YFCLogCategory cat = YFCLogCategory
			.instance(YDMCloseManifest.class.getName());

	/**
	 * When true, shipments and loads whose containers are not all manifested or not fully packed
	 * are left unconfirmed, and the shortfall does not fail the closure.
	 */
	private boolean bIsManifestAtContainerLevel = false;

	/**
	 * Property is re-read on every closeManifest call, but this setter only ever sets the field to
	 * true, so an instance that once saw "Y" keeps the flag on later calls.
	 */
	private void setIsManifestAtContainerLevel() {
		String svalue = YFSSystem
				.getProperty("yfs.manifest.manifestAtContainerLevelForDomesticParcelShipment");
		if (YFCObject.equals(svalue, "Y"))
			bIsManifestAtContainerLevel = true;
	}

	/**
	 * Decides whether each shipment confirmation is asked to do its inventory updates offline; see
	 * confirmShipment.
	 */
	private boolean bDoInventoryUpdatesOfflineOnConfirmingShipments = false;

	private void setDoInventoryUpdatesOfflineOnConfirmingShipments() {
		String svalue = YFSSystem
				.getProperty("yfs.closeManifest.doInventoryUpdatesOfflineOnConfirmShipment");
		if (YFCObject.equals(svalue, "Y"))
			bDoInventoryUpdatesOfflineOnConfirmingShipments = true;
	}

	/**
	 * The property check is case-insensitive and a missing property counts as synchronous, so "n"
	 * gives asynchronous mode while null or "Y" gives synchronous mode.
	 */
	public YFCDocument closeManifest(YFSContext oEnv, YFCDocument inDoc) {
		// Synchronous unless the property is set to N
		String sSyncronous = YFSSystem.getProperty("yfs.closemanifest.online");
		boolean syncronous  = !"N".equalsIgnoreCase(sSyncronous);
		return closeManifest(oEnv, inDoc, syncronous);
	}

	/**
	 * Defaults to failing when the manifest is already closed.
	 */
	public YFCDocument closeManifest(YFSContext oEnv, YFCDocument inDoc, boolean syncronous) {
		return closeManifest(oEnv, inDoc, syncronous, true);
	}
	
    /**
     * Main entry for a document input: refreshes the two property flags, resolves and validates
     * the manifest, then may override the caller's mode before delegating to the manifest-object
     * overload.
     */
    public YFCDocument closeManifest(YFSContext oEnv, YFCDocument inDoc,
            boolean syncronous, boolean throwErrorIfManifestAlreadyClosed) {
        if (YFCLogUtil.isTimerEnabled())
            cat.beginTimer("closeManifest");
        try {

            if (YFCLogManager.verboseEnabled)
                cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":"
                        + inDoc.getString());
            // Both flags must be set before processing, because the load and shipment filters and
            // confirmShipment read them.
            setIsManifestAtContainerLevel();
            setDoInventoryUpdatesOfflineOnConfirmingShipments();

            YFCElement eManifestElem = inDoc.getDocumentElement();
            YFS_Manifest oManifest = validateInDocAndSetDefaults(oEnv,
                    eManifestElem, throwErrorIfManifestAlreadyClosed);

            //Check the node association
            boolean isNodeIntegratedWithDCM = YFCObject.equals(oManifest
                    .getShip_Node().getDcm_Integration_Real_Time(), "Y");

            // Asynchronous closure is kept only for ship nodes whose DCM real-time flag is "Y";
            // for example, syncronous=false with flag "N" becomes true and everything is confirmed
            // inline.
            if (!isNodeIntegratedWithDCM)
                syncronous = true;
            if (cat.isDebugEnabled())
                cat.debug(" Close manifest in syncronous mode :" + syncronous);

            return closeManifest(oEnv, oManifest, eManifestElem, syncronous, throwErrorIfManifestAlreadyClosed);
        } finally {
            if (YFCLogUtil.isTimerEnabled())
                cat.endTimer("closeManifest");
        }
    }

	/**
	 * Same as the five-argument overload with throwErrorIfManifestAlreadyClosed set to true.
	 */
	public YFCDocument closeManifest(YFSContext oEnv, YFS_Manifest oManifest,
			YFCElement eManifestElem, boolean syncronous) {
		return closeManifest(oEnv, oManifest, eManifestElem, syncronous, true);
	}

	public YFCDocument closeManifest(YFSContext oEnv, YFS_Manifest oManifest,
			YFCElement eManifestElem, boolean syncronous, boolean throwErrorIfManifestAlreadyClosed) {

		// Returns null when the manifest was found already closed under the final lock and errors
		// for that case are turned off; outDoc then stays null.
		oManifest = processCloseManifest(oEnv, eManifestElem, oManifest,
				syncronous, throwErrorIfManifestAlreadyClosed);
		YFCDocument outDoc = null;

		if (!YFCObject.isVoid(oManifest)) {
			outDoc = YDMWorkflowBridge.getManifestOutDoc(oEnv, "closeManifest",
					oManifest, eManifestElem.getOwnerDocument());

			// In asynchronous mode the manifest is returned without being closed by this call, so
			// the success event is normally not raised here.
			if (YFCObject.equals(oManifest.getManifest_Closed_Flag(), "Y")) {
				YDMWorkflowBridge.raiseOnSuccessEventForManifest(oEnv,
						"CLOSE_MANIFEST", oManifest);
			}
		}
		return outDoc;
	}

	/**
	 * At least one of the four identifying attributes must be present. Without ManifestKey, both
	 * Scac and ShipNode must be non-empty and exist; for example, input with only ManifestNo fails
	 * in validateSCAC with YDM00086.
	 */
	public YFS_Manifest validateInDocAndSetDefaults(YFSContext oEnv,
			YFCElement eManifestElem, boolean throwErrorIfManifestAlreadyClosed) {

		YFS_Manifest oManifest = null;

		if (YFCObject.isVoid(eManifestElem.getAttribute("ManifestKey"))
				&& YFCObject.isVoid(eManifestElem.getAttribute("ManifestNo"))
				&& YFCObject.isVoid(eManifestElem.getAttribute("ShipNode"))
				&& YFCObject.isVoid(eManifestElem.getAttribute("Scac"))) {

			YFCException e = new YFCException("YDM00163");
			e.setAttribute("ManifestKey", eManifestElem.getAttribute("ManifestKey"));
			e.setAttribute("ManifestNo", eManifestElem.getAttribute("ManifestNo"));
			e.setAttribute("ShipNode", eManifestElem.getAttribute("ShipNode"));
			e.setAttribute("Scac", eManifestElem.getAttribute("Scac"));

			throw e;
		}

		// With a ManifestKey the SCAC and ship node checks are skipped, and the lookup goes
		// straight to validateAndgetManifest.
		if (YFCObject.isVoid(eManifestElem.getAttribute("ManifestKey"))) {
			validateSCAC(oEnv, eManifestElem.getAttribute("Scac"));
			validateShipNode(oEnv, eManifestElem.getAttribute("ShipNode"));
			oManifest = validateAndgetManifest(oEnv, eManifestElem, throwErrorIfManifestAlreadyClosed);
		} else {
			oManifest = validateAndgetManifest(oEnv, eManifestElem, throwErrorIfManifestAlreadyClosed);
		}

		return oManifest;
	}

	/**
	 * Thin wrapper; all closure work happens in doUpdatesInNewConnection.
	 */
	private YFS_Manifest processCloseManifest(YFSContext oEnv, YFCElement eManifestElem, YFS_Manifest oManifest,
			boolean syncronous, boolean throwErrorIfManifestAlreadyClosed) {
		return doUpdatesInNewConnection(oEnv, oManifest, eManifestElem, syncronous, throwErrorIfManifestAlreadyClosed);
	}

	/**
	 * Returns how many shipments were confirmed, which the caller compares to the list size. Each
	 * shipment is re-read on _newEnv through lockShipment and committed on its own, so earlier
	 * confirmations stay committed if a later one fails.
	 */
	private int confirmShipmentsOnNewConnection(YFSContext oEnv,
			YFSContext _newEnv, List colShipmentsBelongingToManifest,
			YFS_Manifest oManifest) {
		// Confirm all the Shipments belonging to this Manifest by commiting it
		// on the new Connection

		int iNumberOfShipmentsConfirmed = 0;
		Iterator i = colShipmentsBelongingToManifest.iterator();

		while (i.hasNext()) {

			boolean doConfirmShipment = true;
			YFS_Shipment oShipment = (YFS_Shipment) i.next();

			//In case of Domestic Parcel we will confirm only the shipments whose containers
			//have been manifested and are not supposed to be shipped later than todays date.

			if (bIsManifestAtContainerLevel) {
				// The container and packing checks are skipped when the shipment's load has the
				// expected-include-in-manifest flag "Y".
				if (
						(YFCObject.isVoid(oShipment.getLoadFromLoadShipment()))
						||
						(!YFCObject.equals(oShipment.getLoadFromLoadShipment().getIs_Exp_Incl_In_Manifest(), "Y")) ) {

					// Builds SHIPMENT_KEY = key AND (IS_MANIFESTED = 'N' OR EXISTS a manifest of
					// the container whose MANIFEST_DATE is after the database date), counting
					// containers that block confirmation.
					PLTQueryBuilder where = new PLTQueryBuilder();

					where.appendString("SHIPMENT_KEY", "=",
							oShipment.getShipment_Key());
					where.appendAND();
					where.appendOpenParenthesis();
					where.appendString("IS_MANIFESTED", "=", "N");
					where.appendOR();
					where
					.append(" EXISTS ")
					.appendOpenParenthesis()
					.append(
							" SELECT '1' FROM YFS_MANIFEST  ");
					where.appendWHERE();
					where
					.append(" YFS_MANIFEST.MANIFEST_KEY = YFS_SHIPMENT_CONTAINER.MANIFEST_KEY ");
					where.appendAND();
					where.appendYTimestamp("YFS_MANIFEST.MANIFEST_DATE",
							">", oEnv.getDBDate());
					where.appendCloseParenthesis();
					where.appendCloseParenthesis();

					int unManifestedContainers = YFS_Shipment_ContainerDBHome.getInstance()
					.countWithWhere(_newEnv, where);
					// Skipped shipments are not counted, so the confirmed count falls short of the
					// total. doManifestClosureUpdates tolerates that only in container-level mode.
					if (unManifestedContainers > 0) {
						if (YFCLogUtil.isDebugEnabled())
							cat.debug(" not confirming this shipment as all its containers are not manifested yet or are supposed to be shipped later than today"
									+ oShipment.getShipment_No());
						continue;
					}

					if (!YFCObject.equals(oShipment
							.getIs_Pack_Process_Complete(), "Y")) {
						if (YFCLogUtil.isDebugEnabled())
							cat.debug(" not confirming this shipment as packing for this is not yet complete."
									+ oShipment.getShipment_No());
						continue;
					}
				}
			}

			// The shipment must be bound to _newEnv before the re-read, so that the lock and the
			// later commit or rollback happen on the same context.
			oShipment.setDBContext(_newEnv);

			// Checks below use the freshly read copy, because the listed one may be stale; a null
			// result means the shipment is skipped.
			oShipment = lockShipment(_newEnv, oShipment);

			if (YFCObject.isVoid(oShipment))
				continue;

			// A shipment moved to another manifest, or already confirmed since the list was read,
			// is not confirmed again.
			if (!YFCObject.equals(oManifest.getManifest_Key(), oShipment.getManifest_Key())) {
				doConfirmShipment = false;
			} else if (YFCObject.equals(oShipment
					.getShipment_Confirm_Updates_Done(), "Y")) {
				doConfirmShipment = false;
			}

			try {

				if (doConfirmShipment) {
					confirmShipment(_newEnv, oShipment, oManifest);
					_newEnv.commit();
					iNumberOfShipmentsConfirmed++;
				} else {
					// Rolling back without confirming ends the transaction opened by the re-read
					// without writing anything.
					_newEnv.rollback();
				}

				if (cat.isDebugEnabled()) {
					if (_newEnv != oEnv)
						cat.debug("Commited Shipment :" + doConfirmShipment
								+ " ShipmentKey :" + oShipment.getShipment_Key()
								+ " on the new Environment!");
					else
						cat.debug("Commited Shipment :" + doConfirmShipment
								+ " ShipmentKey :" + oShipment.getShipment_Key()
								+ " on the old Environment itself!");
				}

			} catch (Exception e) {
				// If the rollback itself fails, its exception is thrown instead of the original
				// one.
				try {
					_newEnv.rollback();
				} catch (Exception ex) {
					throw new YFCException(ex);
				}
				throw new YFCException(e);
			} finally {
				// The cache is cleared only on a separate context; when the helper returned the
				// caller's own context, the caller's cache is left intact.
				if (_newEnv != oEnv) {
					_newEnv.clearCache();

					if (cat.isDebugEnabled())
						cat
						.debug("Cleared Transaction Cache on the new Environment");
				}
			}
		}
		return iNumberOfShipmentsConfirmed;
	}

	/**
	 * Mirrors confirmShipmentsOnNewConnection for loads. A load is confirmed only if it still
	 * belongs to this manifest and its stop at the manifest's ship node is not yet reached. Each
	 * load is committed separately, and the method returns the count confirmed.
	 */
	private int confirmLoadsOnNewConnection(YFSContext oEnv,
			YFSContext _newEnv, List colLoadsBelongingToManifest,
			YFS_Manifest oManifest) {
		// Confirm all the Loads belonging to this Manifest by commiting it
		// on the new Connection

		int iNumberOfLoadsConfirmed = 0;
		Iterator i = colLoadsBelongingToManifest.iterator();

		while (i.hasNext()) {

			boolean doConfirmLoad = true;
			YFS_Load oLoad = (YFS_Load) i.next();

			oLoad.setDBContext(_newEnv);

			oLoad = lockLoad(_newEnv, oLoad);

			if (YFCObject.isVoid(oLoad))
				continue;

			// The stop looked up is the one at the manifest's ship node; "Y" means the load
			// already left it.
			if (!YFCObject.equals(oManifest.getManifest_Key(), oLoad.getManifest_Key()))
				doConfirmLoad = false;
			else if (YFCObject.equals(oLoad.getLoadStop(oManifest.getShipnode_Key()).getStop_Reached(), "Y"))
				doConfirmLoad = false;

			try {

				if (doConfirmLoad) {
					confirmLoad(_newEnv, oLoad, oManifest);
					_newEnv.commit();
					iNumberOfLoadsConfirmed++;
				} else {
					_newEnv.rollback();
				}

				if (cat.isDebugEnabled()) {
					if (_newEnv != oEnv)
						cat.debug("Commited Load :" + doConfirmLoad
								+ " LoadKey :" + oLoad.getLoad_Key()
								+ " on the new Environment!");
					else
						cat.debug("Commited Load :" + doConfirmLoad
								+ " LoadKey :" + oLoad.getLoad_Key()
								+ " on the old Environment itself!");
				}

			} catch (Exception e) {
				try {
					_newEnv.rollback();
				} catch (Exception ex) {
					throw new YFCException(ex);
				}
				throw new YFCException(e);
			} finally {
				if (_newEnv != oEnv) {
					_newEnv.clearCache();

					if (cat.isDebugEnabled())
						cat
						.debug("Cleared Transaction Cache on the new Environment");
				}
			}
		}
		return iNumberOfLoadsConfirmed;
	}

	/**
	 * Runs the whole closure against a context obtained from the multi-schema helper. The first
	 * status write happens before any confirmation, so the manifest shows 1200 while loads and
	 * shipments are processed. The manifest returned is the caller's object in asynchronous mode,
	 * and otherwise what doManifestClosureUpdates returns, which may be null.
	 */
	private YFS_Manifest doUpdatesInNewConnection(YFSContext oEnv,
			YFS_Manifest oManifest, YFCElement eManifestElem,
			boolean syncronous, boolean throwErrorIfManifestAlreadyClosed) {
		// Do the confirmation updates in a new Connection.

		YFSContext newCtx = null;
		Object[] pair = null;
		String classMethodName = "YDMCloseManifest.doUpdatesInNewConnection";

		try {

			pair = YSCMultiSchemaHelper.ConnectionHelper.getNewContext(oEnv,
					classMethodName);
			// Element 0 of the pair is the context; the code allows it to be the caller's own,
			// which the identity checks below rely on.
			newCtx = (YFSContext) pair[0];

			// Make an intermediate change to the status first.
			boolean bIsSuccessful = doIntermediateUpdateOnManifest(oEnv,
					newCtx, oManifest, eManifestElem, "1200", throwErrorIfManifestAlreadyClosed);
			
			// bIsSuccessful is false when the locked manifest was already closed with errors
			// turned off, or already had status 1200; in those cases TrailerNo is not copied onto
			// the in-memory manifest.
			if (bIsSuccessful){
				if (!YFCObject.isVoid(eManifestElem.getAttribute("TrailerNo")))
					oManifest.setTrailer_No(eManifestElem.getAttribute("TrailerNo"));
			}

			try {

				// Asynchronous mode returns after triggering agents; no loads or shipments are
				// confirmed and the manifest stays open.
				if (!syncronous) {
					//If Manifest closure is off-line, trigger the agents
					//for the transaction "CLOSE_MANIFEST"
					YCPAgentTrigger.triggerAgentsForTranId(oEnv, "CLOSE_MANIFEST");
				} else {
					// Collect the loads still to be confirmed.
					List colLoadsBelongingToManifest = getLoadsBelongingToTheManifest(
							oEnv, oManifest);

					// The load list is read on the caller's context but filtered with queries on
					// the new context.
					if (bIsManifestAtContainerLevel) {
						colLoadsBelongingToManifest = filterLoadsForContainerLevelManifest(
								newCtx, colLoadsBelongingToManifest,
								oManifest.getShipnode_Key());
					}

					// The total is taken after filtering, so in container-level mode filtered-out
					// loads never count as unconfirmed.
					int iTotalNoOfLoads = colLoadsBelongingToManifest.size();
					int iNumberOfLoadsConfirmed = 0;

					if (iTotalNoOfLoads > 0) {
						// Confirm All Loads belonging to this Manifest
						iNumberOfLoadsConfirmed = confirmLoadsOnNewConnection(
								oEnv, newCtx, colLoadsBelongingToManifest,
								oManifest);
					}

					// Check whether the shipments are confirmed or not.
					List colShipmentsBelongingToManifest = getShipmentsBelongingToTheManifest(
							oEnv, oManifest);
					// Shipments carrying a break bulk load key are dropped before counting, so
					// they neither get confirmed here nor cause a shortfall error.
					colShipmentsBelongingToManifest = removeShipmentsGoingToBBN(colShipmentsBelongingToManifest);

					int iTotalNoOfShipments = colShipmentsBelongingToManifest
					.size();
					int iNumberOfShipmentsConfirmed = 0;

					if (iTotalNoOfShipments > 0) {
						// Confirm All Shipments belonging to this Manifest
						iNumberOfShipmentsConfirmed = confirmShipmentsOnNewConnection(
								oEnv, newCtx, colShipmentsBelongingToManifest,
								oManifest);
					}

					// For example, 5 shipments with 4 confirmed outside container-level mode makes
					// this call throw YDM00245, which triggers the 1300 write below.
					oManifest = doManifestClosureUpdates(oEnv, oManifest,
							eManifestElem, iNumberOfShipmentsConfirmed,
							iTotalNoOfShipments, iNumberOfLoadsConfirmed,
							iTotalNoOfLoads, throwErrorIfManifestAlreadyClosed);
				}

			} catch (YCSException ex) {
				// Status 1300 is written only when this call wrote 1200, so a manifest this call
				// never moved is not touched.
				if (bIsSuccessful)
					bIsSuccessful = doIntermediateUpdateOnManifest(oEnv,
							newCtx, oManifest, eManifestElem, "1300", throwErrorIfManifestAlreadyClosed);

				// The Integration Exception is rethrown as is.
				throw ex;
			} catch (Exception e) {
				if (bIsSuccessful)
					bIsSuccessful = doIntermediateUpdateOnManifest(oEnv,
							newCtx, oManifest, eManifestElem, "1300", throwErrorIfManifestAlreadyClosed);
				throw new YFCException(e);
			}
		} finally {
			// Runs whether or not closure succeeded. The separate context is closed only when one
			// was obtained and it is not the caller's own.
			try {
				// An exception thrown while releasing the context replaces any exception already
				// propagating from the try block.
				YSCMultiSchemaHelper.ConnectionHelper
				.removePartitionFromContext(pair, classMethodName);
				if (newCtx != null && newCtx != oEnv) {
					newCtx.close();
					if (cat.isDebugEnabled())
						cat.debug("Closed the new Environment");
				}
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
		return oManifest;
	}

	/**
	 * Removes loads in place from the given list and returns that same list. A load is dropped if
	 * any container on it has IS_MANIFESTED 'N', or if any of its shipments still awaiting
	 * confirmation at this node is flagged by skipShipmentConfirm.
	 */
	private List filterLoadsForContainerLevelManifest(YFSContext oEnv,
			List oLoadList, String sShipNodeKey) {

		Iterator i = oLoadList.iterator();

		while (i.hasNext()) {

			YFS_Load oLoad = (YFS_Load) i.next();

			//check if all containers on the load are manifest or not
			boolean skipLoad = !areAllContainersManifested(oEnv, oLoad);

			if (!skipLoad) {
				// Only loads whose containers are all manifested reach the per-shipment packing
				// check.
				List oShipmentList = getListOfShipmentsForConfirmation(oEnv, oLoad, sShipNodeKey);

				Iterator j = oShipmentList.iterator();
				YFS_Shipment oShipment;

				while (j.hasNext()) {
					oShipment = (YFS_Shipment) j.next();

					if(skipShipmentConfirm(oEnv,oShipment)) {
						skipLoad = true;
						break;
					}

				}
			}

			if (skipLoad) {
				if (cat.isDebugEnabled())
					cat.debug( " eliminating load as packing is not yet complete or all containers are not yet menifested for load "+oLoad.getLoad_No());
				// Iterator removal keeps the walk valid while shrinking the list.
				i.remove();
			}


		}

		return oLoadList;
	}

	/**
	 * Lists, with no row limit, the load's shipments whose confirm updates are not done and whose
	 * pickup stop is this node and not yet reached.
	 */
	private List getListOfShipmentsForConfirmation(YFSContext oEnv,
			YFS_Load oLoad, String sShipNodeKey) {
		PLTQueryBuilder where = getShipmentsToBeConfirmedWhereClause(oLoad,sShipNodeKey);
		return YFS_ShipmentDBHome.getInstance().listWithWhere(oEnv, where,
				Integer.MAX_VALUE);
	}

	/**
	 * The text begins with extra table codes and then its own WHERE, so it is placed right after
	 * the shipment table in the FROM clause. It joins shipment to load-shipment on shipment key,
	 * and load-shipment's pickup stop to load-stop.
	 */
	private PLTQueryBuilder getShipmentsToBeConfirmedWhereClause(YFS_Load oLoad, String sShipNodeKey) {
		PLTQueryBuilder builder = new PLTQueryBuilder(false);
		builder.append(" , " + YFS_Load_ShipmentDBHome.getInstance().getTableCode() + ", " +
				YFS_Load_StopDBHome.getInstance().getTableCode()).appendWHERE();
		builder.append(YFS_ShipmentDBHome.getInstance().getTableCode()+"."+YFS_ShipmentDBHome.getInstance().getColumnName("ShipmentKey"))
		.append(" = ").append(YFS_Load_ShipmentDBHome.getInstance().getTableCode()+"."+YFS_Load_ShipmentDBHome.getInstance().getColumnName("ShipmentKey"));
		builder.appendAND().appendString(YFS_ShipmentDBHome.getInstance().getTableCode()+"."+YFS_ShipmentDBHome.getInstance().getColumnName("ShipmentConfirmUpdatesDone"), "=", "N");
		builder.appendAND().appendString(YFS_Load_ShipmentDBHome.getInstance().getTableCode()+"."+YFS_Load_ShipmentDBHome.getInstance().getColumnName("LoadKey"), "=", oLoad.getLoad_Key());
		builder.appendAND().append(YFS_Load_ShipmentDBHome.getInstance().getTableCode()+"."+YFS_Load_ShipmentDBHome.getInstance().getColumnName("PickupStopKey")).append(" = ")
			.append(YFS_Load_StopDBHome.getInstance().getTableCode()+"."+YFS_Load_StopDBHome.getInstance().getColumnName("LoadStopKey"));
		builder.appendAND().appendString(YFS_Load_StopDBHome.getInstance().getTableCode()+"."+YFS_Load_StopDBHome.getInstance().getColumnName("LoadKey"), "=", oLoad.getLoad_Key());
		builder.appendAND().appendString(YFS_Load_StopDBHome.getInstance().getTableCode()+"."+YFS_Load_StopDBHome.getInstance().getColumnName("StopNode"), "=", sShipNodeKey);
		builder.appendAND().appendString(YFS_Load_StopDBHome.getInstance().getTableCode()+"."+YFS_Load_StopDBHome.getInstance().getColumnName("StopReached"), "<>", "Y");
		return builder;
	}

	private List filterShipmentsForContainerLevelManifest(YFSContext _newEnv,
			List oShipmentList) {

		Iterator i = oShipmentList.iterator();

		while (i.hasNext()) {

			YFS_Shipment oShipment = (YFS_Shipment) i.next();
			if(skipShipmentConfirm(_newEnv,oShipment)) {
				i.remove();
			}

		}

		return oShipmentList;
	}

	/**
	 * Returns true only in container-level mode, for a shipment without shipment-level integration
	 * "Y" whose packing is incomplete or that has any container with IS_MANIFESTED 'N'.
	 */
	private boolean skipShipmentConfirm(YFSContext _newEnv, YFS_Shipment oShipment) {
		boolean skipShipment = false;

		// with shipment level integration the containers need not be
		// manifested, so the shipment is not skipped
		if (bIsManifestAtContainerLevel && !YFCObject.equals(oShipment.isShipmentLevelIntegration(), "Y")) {
			boolean bIsPackProcessComplete = YFCObject.equals(oShipment
					.getIs_Pack_Process_Complete(), "Y");
			if ((!bIsPackProcessComplete) || !areAllContainersManifested(_newEnv, oShipment)) {
				if (cat.isDebugEnabled())
					cat
					.debug(" eliminating shipment as packing is not yet complete or all containers are not yet menifested."
							+ oShipment.getShipment_No());
				skipShipment = true;
			}
		}
		return skipShipment;
	}

	/**
	 * True when no container of the shipment has IS_MANIFESTED 'N', which includes a shipment with
	 * no containers at all.
	 */
	private boolean areAllContainersManifested(YFSContext _newEnv,
			YFS_Shipment oShipment) {
		PLTQueryBuilder where = new PLTQueryBuilder();

		where.appendString("SHIPMENT_KEY", "=",
				oShipment.getShipment_Key());
		where.appendAND();
		where.appendString("IS_MANIFESTED", "=", "N");

		int unManifestedContainers = YFS_Shipment_ContainerDBHome.getInstance()
		.countWithWhere(_newEnv, where);
		if (unManifestedContainers > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same count check by load key; a load with no containers counts as fully manifested.
	 */
	private boolean areAllContainersManifested(YFSContext _newEnv,
			YFS_Load oLoad) {
		PLTQueryBuilder where = new PLTQueryBuilder();

		where.appendString("LOAD_KEY", "=",
				oLoad.getLoad_Key());
		where.appendAND();
		where.appendString("IS_MANIFESTED", "=", "N");

		int unManifestedContainers = YFS_Shipment_ContainerDBHome.getInstance()
		.countWithWhere(_newEnv, where);
		if (unManifestedContainers > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Turns the counts into a decision: outside container-level mode, any unconfirmed shipment or
	 * load throws YDM00245. Otherwise the manifest is locked on the caller's context, rechecked
	 * for closure, passed to carrier integration when required, and closed. It returns null only
	 * when it finds the manifest already closed and errors are turned off.
	 */
	private YFS_Manifest doManifestClosureUpdates(YFSContext oEnv,
			YFS_Manifest oManifest, YFCElement eManifestElem,
			int iNumberOfShipmentsConfirmed, int iTotalNoOfShipments,
			int iNumberOfLoadsConfirmed, int iTotalNoOfLoads,
			boolean throwErrorIfManifestAlreadyClosed) {

		int iNumberOfShipmentsNotConfirmed = iTotalNoOfShipments
		- iNumberOfShipmentsConfirmed;
		int iNumberOfLoadsNotConfirmed = iTotalNoOfLoads
		- iNumberOfLoadsConfirmed;
		boolean bIsCarrierIntegrationRequired = false;

		if (cat.isDebugEnabled()) {
			cat.debug("iTotalNoOfShipments : " + iTotalNoOfShipments);
			cat.debug("iNumberOfShipmentsConfirmed : "
					+ iNumberOfShipmentsConfirmed);
			cat.debug("iTotalNoOfLoads : " + iTotalNoOfLoads);
			cat.debug("iNumberOfLoadsConfirmed : "
					+ iNumberOfLoadsConfirmed);
		}

		// If All Shipments are not confirmed then Error out
		// Incase of Domestic Parcel, some Shipments might have Containers not manifested yet - we do not error out is the shipment is not confirmed.
		if ((!bIsManifestAtContainerLevel)
				&& iNumberOfShipmentsNotConfirmed > 0) {
			YFCException ex = new YFCException("YDM00245");
			ex.setAttribute("ManifestKey", oManifest.getManifest_Key());
			ex.setAttribute("ManifestNo", oManifest.getManifest_No());
			ex.setAttribute("NumberOfShipmentsNotConfirmed",
					iNumberOfShipmentsNotConfirmed + "");
			ex.setAttribute("TotalNumberOfShipments", iTotalNoOfShipments
					+ "");

			throw ex;
		} else if ((!bIsManifestAtContainerLevel)
				&& iNumberOfLoadsNotConfirmed > 0) {
			YFCException ex = new YFCException("YDM00245");
			ex.setAttribute("ManifestKey", oManifest.getManifest_Key());
			ex.setAttribute("ManifestNo", oManifest.getManifest_No());
			ex.setAttribute("NumberOfLoadsNotConfirmed",
					iNumberOfLoadsNotConfirmed + "");
			ex
			.setAttribute("TotalNumberOfLoads", iTotalNoOfLoads
					+ "");

			throw ex;
		} else {

			// Now Finally Update the Manifest.
			oManifest = YFS_ManifestDBHome.getInstance()
			.selectWithPKForUpdWait(oEnv,
					oManifest.getManifest_Key());

			// The earlier closed checks ran before confirmation, so this rechecks under the final
			// lock in case another caller closed the manifest in between.
			if (YFCObject.equals(oManifest.getManifest_Closed_Flag(), "Y")) {

				if (throwErrorIfManifestAlreadyClosed) {
					YFCException oEx = new YFCException("YDM00096");

					oEx.setAttributes(eManifestElem.getAttributes());
					oEx.setAttribute("ManifestClosedFlag", oManifest
							.getManifest_Closed_Flag());

					throw oEx;
				} else {
					return null;
				}
			} else {
				// Domestic carrier integration is checked first; the international check runs only
				// when the domestic one is false.
				bIsCarrierIntegrationRequired = YDMSCACUtils
				.isCarrierIntegrationRequired(oEnv,
						oManifest.getScac(), oManifest
						.getShipnode_Key(), oManifest
						.getShip_Node().getTableName(),
						oManifest
						.getShip_Node()
						.getShip_Node_Address_Key(),
						" ", oManifest
						.getShipper_Account_No());
				if (!bIsCarrierIntegrationRequired) {
					bIsCarrierIntegrationRequired = YDMSCACUtils
					.isInternationalCarrierIntegrationRequired(
							oEnv, oManifest.getScac(),
							oManifest.getShipnode_Key(),
							" ", oManifest
							.getShipper_Account_No());
				}
				if (cat.isDebugEnabled()) {
					cat
					.debug("bIsCarrierIntegrationRequired:--"
							+ bIsCarrierIntegrationRequired);
				}
				YFCDocument outDoc = null;
				if (bIsCarrierIntegrationRequired) {
					outDoc = (new YCSCloseManifest()).closeManifest(oEnv, oManifest);
				}

				String externalManifestNum = "";
				// External manifest number is the integration's EndOfDayID, or an empty string
				// when no integration ran or it returned nothing.
				if (!YFCObject.isVoid(outDoc)) {
					externalManifestNum = outDoc.getDocumentElement()
					.getAttribute("EndOfDayID");
				}

				updateManifest(oEnv, oManifest, eManifestElem,
						externalManifestNum);
			}
		}
		return oManifest;
	}

	private void throwErrorForShipmentsInError(YFSContext oEnv,
			YFS_Manifest oManifest, List colShipmentsInError, String sErrorCode) {

		if (colShipmentsInError.size() > 0) {
			YFCException oEx = new YFCException(sErrorCode);
			oEx.setAttribute("ManifestKey", oManifest.getManifest_Key());
			oEx.setAttribute("ManifestNo", oManifest.getManifest_No());
			oEx.setAttribute("Scac", oManifest.getScac());
			oEx.setAttribute("ShipNode", oManifest.getShipnode_Key());

			YFS_Shipment oShipment = null;
			for (Iterator i = colShipmentsInError.iterator(); i.hasNext();) {
				oShipment = (YFS_Shipment) i.next();
				oEx.setAttribute("ShipmentNo", oShipment.getShipment_No());
				oEx.setAttribute("ShipmentKey", oShipment.getShipment_Key());
			}
			throw oEx;
		}
	}

	/**
	 * Builds the confirm input with ShipComplete "Y", ManifestBeingClosed true, the
	 * offline-inventory choice and the manifest's TrailerNo when present, then runs the
	 * confirmation on oEnv, which here is the separate context. The caller commits or rolls back.
	 */
	private void confirmShipment(YFSContext oEnv, YFS_Shipment oShipment,
			YFS_Manifest oManifest) {

		if (YFCLogUtil.isTimerEnabled())
			cat.beginTimer("confirmShipment");

		try {
			YFCDocument confirmShipmentDoc = YFCDocument
			.createDocument("Shipment");
			YFCElement eConfirmShipmentElem = confirmShipmentDoc
			.getDocumentElement();

			eConfirmShipmentElem.setAttribute("ShipmentKey", oShipment
					.getShipment_Key());
			eConfirmShipmentElem.setAttribute("ShipComplete", "Y");

			if (bDoInventoryUpdatesOfflineOnConfirmingShipments)
				eConfirmShipmentElem.setAttribute("DoInventoryUpdatesOffline",
				"Y");
			else
				eConfirmShipmentElem
				.setAttribute("DoInventoryUpdatesOffline", "N");

			eConfirmShipmentElem.setAttribute("ManifestBeingClosed", true);

			// Pass on the Manifest's Trailer Number, if any.
			if (!YFCObject.isVoid(oManifest.getTrailer_No()))
				eConfirmShipmentElem.setAttribute("TrailerNo", oManifest
						.getTrailer_No());

			if (cat.isDebugEnabled()) {
				cat
				.debug("Shipments ShipmentContainerizedFlag:--"
						+ oShipment.getShipment_Containerized_Flag());
			}

			//Place the shipment object hierarchy in the local cache
			YFS_Shipment oCachedShipment = YDMFactory.getCache(oEnv)
			.getShipment(oEnv, oShipment.getShipment_Key());

			// The already re-read shipment is added to the cache only when the cache lookup
			// returns null, so an existing cached entry is kept.
			if (oCachedShipment == null) {
				YDMFactory.getCache(oEnv)
				.addObjectToCache(
						YFS_Shipment.getTableCode(),
						oShipment.getShipment_Key(),
						oShipment);
			}

			if (YFCLogUtil.isDebugEnabled()) {
				cat.debug("confirmShipment Input from closeManifest API is :--"
						+ eConfirmShipmentElem.toString());
				cat.debug("Flag bDoInventoryUpdatesOfflineOnConfirmingShipments:--" + eConfirmShipmentElem.getBooleanAttribute("DoInventoryUpdatesOffline"));
			}

			(new YDMConfirmShipment()).confirmShipment(oEnv, confirmShipmentDoc,
					false);
		}
		finally {
			if (YFCLogUtil.isTimerEnabled())
				cat.endTimer("confirmShipment");
		}

	}

	/**
	 * When the manifest's trailer is set and differs from the load's, the load's trailer is first
	 * updated through manageLoad. The same element, still carrying TrailerNo, then gets
	 * LoadLeftOrigin "Y" and drives the in-transit update with the manifest-being-closed flag set.
	 */
	private void confirmLoad(YFSContext oEnv, YFS_Load oLoad,
			YFS_Manifest oManifest) {

		if (YFCLogUtil.isTimerEnabled())
			cat.beginTimer("confirmLoad");

		try {

			YFCElement loadElem = YFCDocument.createDocument(
					YFS_LoadDBHome.getInstance().getXMLName())
					.getDocumentElement();
			loadElem.setAttribute("LoadKey", oLoad.getLoad_Key());

			if (!YFCObject.isVoid(oManifest.getTrailer_No())
					&& !YFCObject.equals(oManifest.getTrailer_No(), oLoad.getTrailer_No())) {

				loadElem.setAttribute("TrailerNo", oManifest.getTrailer_No());

				(new YDMManageLoad()).manageLoad(oEnv,
						loadElem.getOwnerDocument(), false);
			}

			loadElem.setAttribute("LoadLeftOrigin", "Y");

			//Place the load object hierarchy in the local cache
			YFS_Load oCachedLoad = YDMFactory.getCache(oEnv).getLoad(oEnv,
					oLoad.getLoad_Key());
			if (oCachedLoad == null) {
				YDMFactory.getCache(oEnv).addObjectToCache(
						YFS_Load.getTableCode(), oLoad.getLoad_Key(), oLoad);
			}

			YDMReceiveLoadIntransitUpdates oRcvLoadUpdates = new YDMReceiveLoadIntransitUpdates();
			oRcvLoadUpdates.setManifestBeingClosed(true);
			oRcvLoadUpdates.receiveIntransitUpdates(oEnv, loadElem
					.getOwnerDocument(), false);

		} finally {
			if (YFCLogUtil.isTimerEnabled())
				cat.endTimer("confirmLoad");
		}
	}

	/**
	 * Empty input throws YDM00084; a node not found by key throws YDM00085.
	 */
	private void validateShipNode(YFSContext oEnv, String sShipNode) {

		if (YFCObject.isVoid(sShipNode))
			throw new YFCException("YDM00084");

		YFCDocument inDoc = YFCDocument.createDocument("ShipNode");
		inDoc.getDocumentElement().setAttribute("ShipNode", sShipNode);

		YFS_Ship_Node oShipNode = YFS_Ship_NodeDBHome.getInstance()
		.selectWithKey(oEnv, inDoc.getDocumentElement());
		if (YFCObject.isNull(oShipNode)) {
			YFCException ex = new YFCException("YDM00085");
			ex.setAttribute("ShipNode", sShipNode);

			throw ex;
		}
	}

	/**
	 * Empty input throws YDM00086; a SCAC not found by key throws YDM00087.
	 */
	private void validateSCAC(YFSContext oEnv, String sSCAC) {
		if (YFCObject.isVoid(sSCAC))
			throw new YFCException("YDM00086");

		YFCDocument inDoc = YFCDocument.createDocument("Scac");
		inDoc.getDocumentElement().setAttribute("Scac", sSCAC);

		YFS_SCAC oSCAC = YFS_SCACDBHome.getInstance().selectWithKey(oEnv,
				inDoc.getDocumentElement());
		if (YFCObject.isNull(oSCAC)) {
			YFCException ex = new YFCException("YDM00087");
			ex.setAttribute("Scac", sSCAC);

			throw ex;
		}
	}

	/**
	 * Looks up the manifest using the input element itself. A miss throws YDM00097 with all input
	 * attributes. A closed manifest throws YDM00096 only when that is enabled; otherwise it is
	 * returned as is.
	 */
	private YFS_Manifest validateAndgetManifest(YFSContext oEnv,
			YFCElement eManifestElem, boolean throwErrorIfManifestAlreadyClosed) {
		YFS_Manifest oManifest = YFS_ManifestDBHome.getInstance()
		.selectWithKey(oEnv, eManifestElem);
		if (YFCObject.isNull(oManifest)) {
			YFCException oEx = new YFCException("YDM00097");

			oEx.setAttributes(eManifestElem.getAttributes());

			throw oEx;
		} else if (YFCObject.equals(oManifest.getManifest_Closed_Flag(), "Y")) {
			if (throwErrorIfManifestAlreadyClosed) {
				YFCException oEx = new YFCException("YDM00096");
				oEx.setAttributes(eManifestElem.getAttributes());
				oEx.setAttribute("ManifestClosedFlag", oManifest
						.getManifest_Closed_Flag());

				throw oEx;
			}
		}
		return oManifest;
	}

	/**
	 * Copies whatever input attributes remain after stripping the identifying ones onto the locked
	 * manifest, then forces status 2000 and closed flag "Y" so the input cannot override them.
	 */
	private YFS_Manifest updateManifest(YFSContext oEnv,
			YFS_Manifest oManifest, YFCElement eManifestElem,
			String externalManifestNum) {
		removeNonModifiableManifestAttributes(oEnv, eManifestElem);

		oManifest.readXML(eManifestElem);
		oManifest.setManifest_Status("2000");
		oManifest.setManifest_Closed_Flag("Y");
		oManifest.setExternal_Manifest_No(externalManifestNum);
		oManifest.update();

		return oManifest;
	}

	/**
	 * Mutates the caller's input element, so these attributes are also gone from the document that
	 * closeManifest later passes to getManifestOutDoc.
	 */
	private void removeNonModifiableManifestAttributes(YFSContext oEnv,
			YFCElement inDocElem) {
		inDocElem.removeAttribute("ManifestKey");
		inDocElem.removeAttribute("ManifestNo");
		inDocElem.removeAttribute("ManifestDate");
		inDocElem.removeAttribute("ShipNode");
		inDocElem.removeAttribute("Scac");
		inDocElem.removeAttribute("PrintCount");
		inDocElem.removeAttribute("ManifestClosedFlag");
		inDocElem.removeAttribute("ManifestStatus");
	}

	/**
	 * Lists, with no row limit, the manifest's shipments whose confirm updates are not yet done.
	 */
	private List getShipmentsBelongingToTheManifest(YFSContext oEnv,
			YFS_Manifest oManifest) {

		String sManifestKey = oManifest.getManifest_Key();

		PLTQueryBuilder builder = getShipmentsWhereClause(sManifestKey);

		return YFS_ShipmentDBHome.getInstance().listWithWhere(oEnv, builder, Integer.MAX_VALUE);
	}

	PLTQueryBuilder getShipmentsWhereClause(String sManifestKey) {
		PLTQueryBuilder builder = new PLTQueryBuilder();
		builder.appendString("MANIFEST_KEY", "=", sManifestKey);
		builder.appendAND().appendString("SHIPMENT_CONFIRM_UPDATES_DONE",
				"=", "N");
		return builder;
	}

	/**
	 * Filters the list in place and returns the same list.
	 */
	private List removeShipmentsGoingToBBN(List oShipmentList) {
		Iterator i = oShipmentList.iterator();
		while (i.hasNext()) {
			YFS_Shipment oShipment = (YFS_Shipment) i.next();
			if (!YFCObject.isVoid(oShipment.getBreakBulkLoadKey()))
				i.remove();
		}
		return oShipmentList;
	}

	/**
	 * Lists, with no row limit, the manifest's loads that still have an unreached stop at the
	 * manifest's ship node.
	 */
	private List getLoadsBelongingToTheManifest(YFSContext oEnv,
			YFS_Manifest oManifest) {

		String sManifestKey = oManifest.getManifest_Key();
		String sShipNodeKey = oManifest.getShipnode_Key();

		PLTQueryBuilder builder = getLoadWhereClause(sManifestKey, sShipNodeKey);

		return YFS_LoadDBHome.getInstance().listWithWhere(oEnv,
				builder, Integer.MAX_VALUE);
	}

	/**
	 * The EXISTS subquery's opening parenthesis is inside the literal text and is closed by the
	 * final appendCloseParenthesis.
	 */
	PLTQueryBuilder getLoadWhereClause(String sManifestKey, String sShipNodeKey) {
		PLTQueryBuilder builder = new PLTQueryBuilder();
		builder.appendString("YFS_LOAD.MANIFEST_KEY", "=", sManifestKey);
		builder
		.appendAND()
		.append(
				"EXISTS ( SELECT '1' FROM YFS_LOAD_STOP WHERE YFS_LOAD_STOP.LOAD_KEY = YFS_LOAD.LOAD_KEY ");
		builder.appendAND().appendString("YFS_LOAD_STOP.STOP_NODE", "=",
				sShipNodeKey);
		builder.appendAND().appendString("YFS_LOAD_STOP.STOP_REACHED", "<>",
		"Y").appendCloseParenthesis();
		return builder;
	}

	private static void throwErrorForManifest(YFSContext oEnv,
			YFS_Manifest oManifest, String sErrorCode) {
		YFCException oEx = new YFCException(sErrorCode);

		if (oManifest != null) {
			oEx.setAttribute("ManifestKey", oManifest.getManifest_Key());
			oEx.setAttribute("ManifestNo", oManifest.getManifest_No());
			oEx.setAttribute("ShipNode", oManifest.getShipnode_Key());
			oEx.setAttribute("Scac", oManifest.getScac());
		}
		throw oEx;
	}

	/**
	 * Locks the manifest on oNewEnv and writes sManifestStatus to it. It returns false without
	 * writing when the manifest is closed and errors are off, or when it already has that status.
	 * The validator runs only for 1200, and before the same-status check, so a repeated 1200
	 * request is still validated.
	 */
	private boolean doIntermediateUpdateOnManifest(YFSContext oEnv,
			YFSContext oNewEnv, YFS_Manifest oManifest,
			YFCElement eManifestElem, String sManifestStatus, boolean throwErrorIfManifestAlreadyClosed) {

		boolean bReturnValue = true;

		cat.debug("Starting doIntermediateUpdateOnManifest");

		try {
			try {
				//Lock the record and re-read it
				YFS_Manifest oTempManifest = YFS_ManifestDBHome
						.getInstance().selectWithPKForUpdWait(oNewEnv,
								oManifest.getManifest_Key());
				cat.debug("New Connection acquired lock ");

				if (YFCObject.equals(oTempManifest.getManifest_Closed_Flag(), "Y")){
					if (throwErrorIfManifestAlreadyClosed) {
						YFCException oEx = new YFCException("YDM00096");
						oEx.setAttribute("ManifestKey", oTempManifest
								.getManifest_Key());
						oEx.setAttribute("ManifestNo", oTempManifest
								.getManifest_No());
						oEx.setAttribute("ManifestLocation",
								oTempManifest.getManifest_Location());
						oEx.setAttribute("ManifestDate", oTempManifest
								.getManifest_Date().getDateTimeString(
										oNewEnv.getYFCLocale()));
						oEx.setAttribute("ManifestClosedFlag", oTempManifest
								.getManifest_Closed_Flag());

						throw oEx;
					} else
						return false;
				}

				//Invoke Manifest Validator for this status
				if (YFCObject.equals(sManifestStatus, "1200")) {
					cat.debug("Status is closure-requested");
					YDMManifestValidator oValidator = new YDMManifestValidator(
							oNewEnv, oManifest);
					oValidator.validate();
				}

				if (YFCObject.equals(oTempManifest.getManifest_Status(), sManifestStatus)) {
					cat.debug("Update Not happening ");
					return false;
				}

				// Stripping here also affects updateManifest later, since both work on the same
				// element.
				removeNonModifiableManifestAttributes(oNewEnv, eManifestElem);

				oTempManifest.readXML(eManifestElem);
				oTempManifest.setDBContext(oNewEnv);
				oTempManifest.setManifest_Status(sManifestStatus);

				try {
					oTempManifest.update();
					if (cat.isDebugEnabled()) {
						cat.debug("Commited manifest for intermediate update "
								+ oManifest.getManifest_Key()
								+ " on the new Environment!");
					}
				} catch (Exception e) {
					cat.debug("Exception 1");
					throw new YFCException(e);
				} finally {
					// Cache clearing runs even when the update throws.
					if (oNewEnv != oEnv) {
						oNewEnv.clearCache();

						if (cat.isDebugEnabled())
							cat
							.debug("Cleared Transaction Cache on the new Environment");
					}
				}
			} catch (YFCDBException e) {
				throw new YFCException(e);
			}

		} finally {

			// Commits on every exit from the try block, including the early returns and
			// exceptions, which also releases the lock on a separate context. When the contexts
			// are the same, nothing is committed here and the write joins the caller's
			// transaction.
			try {
				if (oNewEnv != oEnv) {
					cat.debug("Committing");
					oNewEnv.commit();
				}
			} catch (SQLException e1) {
				cat.debug("Exception 2");
				throw new YFCException(e1);
			}

		}

		return bReturnValue;
	}

	/**
	 * Re-reads the shipment by key through the context's cache; confirmShipmentsOnNewConnection
	 * treats a null result as a shipment to skip.
	 */
	private YFS_Shipment lockShipment(YFSContext oEnv, YFS_Shipment oShipment) {
		return YDMFactory.getCache(oEnv).getShipment(oEnv,
				oShipment.getShipment_Key(), true, false, false);
	}

	/**
	 * Re-reads the load by key through the context's cache; a null result makes
	 * confirmLoadsOnNewConnection skip that load.
	 */
	private YFS_Load lockLoad(YFSContext oEnv, YFS_Load oLoad) {
		return YDMFactory.getCache(oEnv).getLoad(oEnv, oLoad.getLoad_Key(),
				true);
	}
}
