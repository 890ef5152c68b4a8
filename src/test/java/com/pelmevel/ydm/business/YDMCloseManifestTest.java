/*
 * Exercises YDMCloseManifest end to end against a fresh in-memory H2 database for each test, built
 * from schema.sql and seeded with two ship nodes, three carriers and one open manifest, M1. Closes
 * go through a YFSContext on its own connection, while checks read the tables back through a
 * second connection. A handler on the com.pelmevel logger collects messages, so tests can assert
 * on success events and agent triggers. System properties switch offline closing and
 * container-level manifesting, and they are cleared after every test.
 */
package com.pelmevel.ydm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;

class YDMCloseManifestTest {

	/**
	 * Static so the count survives JUnit creating a new instance for each test; each number names
	 * a separate database.
	 */
	private static int databases = 0;

	private final List<String> logged = new ArrayList<>();

	/**
	 * Records logged on com.pelmevel or any of its child loggers reach this handler if they pass
	 * those loggers' levels.
	 */
	private final Handler handler = new Handler() {
		public void publish(LogRecord r) {
			logged.add(r.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	private Connection db;

	private YFSContext env;

	@BeforeEach
	void createDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive across connections, so the
		// context's connection to the same URL sees this data; e.g. the third test to run opens
		// jdbc:h2:mem:ydm2.
		String url = "jdbc:h2:mem:ydm" + databases++ + ";DB_CLOSE_DELAY=-1";
		db = DriverManager.getConnection(url);
		RunScript.execute(db, new InputStreamReader(getClass().getResourceAsStream("/schema.sql")));
		// Only N2 has DCM_INTEGRATION_REAL_TIME set to Y; C2 has CARRIER_INTEGRATION set to Y and
		// C3 has INTL_CARRIER_INTEGRATION set to Y, and later tests rely on these flags.
		sql("INSERT INTO YFS_SHIP_NODE (SHIPNODE_KEY, DCM_INTEGRATION_REAL_TIME) VALUES ('N1', 'N'), ('N2', 'Y')",
				"INSERT INTO YFS_SCAC (SCAC, CARRIER_INTEGRATION, INTL_CARRIER_INTEGRATION) VALUES ('C1', 'N', 'N'), "
						+ "('C2', 'Y', 'N'), ('C3', 'N', 'Y')");
		manifest("M1", "N1", "C1");
		env = new YFSContext(url);
		Logger.getLogger("com.pelmevel").addHandler(handler);
	}

	@AfterEach
	void closeDatabase() throws Exception {
		// Removed first because the logger is process-wide and would otherwise keep adding to this
		// test's list.
		Logger.getLogger("com.pelmevel").removeHandler(handler);
		// Properties are JVM-wide; clearing them keeps one test's mode from leaking into the next.
		System.clearProperty("yfs.closemanifest.online");
		System.clearProperty("yfs.manifest.manifestAtContainerLevelForDomesticParcelShipment");
		env.close();
		// Drops the database, which DB_CLOSE_DELAY=-1 would otherwise keep for the rest of the
		// run.
		sql("SHUTDOWN");
	}

	private void sql(String... statements) throws Exception {
		for (String s : statements)
			db.createStatement().execute(s);
	}

	/**
	 * Returns the first column of the first row; the queries here aggregate or pick out one row.
	 */
	private String value(String query) throws Exception {
		ResultSet rs = db.createStatement().executeQuery(query);
		rs.next();
		return rs.getString(1);
	}

	/**
	 * Every seeded manifest is open with status 1100 and a number of NO- plus its key, e.g. M2
	 * gets NO-M2; the number-based lookups and the expected end-of-day IDs rely on this.
	 */
	private void manifest(String key, String node, String scac) throws Exception {
		sql("INSERT INTO YFS_MANIFEST (MANIFEST_KEY, MANIFEST_NO, SHIPNODE_KEY, SCAC, MANIFEST_DATE, MANIFEST_STATUS)"
				+ " VALUES ('" + key + "', 'NO-" + key + "', '" + node + "', '" + scac + "', CURRENT_TIMESTAMP, '1100')");
	}

	/**
	 * Commits so that checks made through the separate db connection see the changes.
	 */
	private YFCDocument close(String xml) throws Exception {
		YFCDocument outDoc = new YDMCloseManifest().closeManifest(env, YFCDocument.parse(xml));
		env.commit();
		return outDoc;
	}

	/**
	 * Only the prefix is compared because the message is the code followed by the attribute map.
	 */
	private void assertError(String code, String xml) {
		String message = assertThrows(YFCException.class, () -> close(xml)).getMessage();
		assertTrue(message.startsWith(code), message);
	}

	@Test
	void closesByKeyConfirmingLoadsAndShipments() throws Exception {
		sql("INSERT INTO YFS_LOAD (LOAD_KEY, MANIFEST_KEY, ORIGIN_NODE) VALUES ('L1', 'M1', 'N1')",
				"INSERT INTO YFS_LOAD_STOP (LOAD_STOP_KEY, LOAD_KEY, STOP_NODE) VALUES ('LS1', 'L1', 'N1')",
				"INSERT INTO YFS_LOAD_SHIPMENT VALUES ('LSH1', 'L1', 'S1', 'LS1')",
				"INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, MANIFEST_KEY, BREAK_BULK_LOAD_KEY) VALUES ('S1', 'M1', NULL),"
						+ " ('S2', 'M1', NULL), ('S3', 'M1', 'BB1')");

		// While the context's connection is in exclusive mode the close must fail. The later close
		// of the same manifest succeeds, which shows the failed attempt left it open.
		env.getConnection().createStatement().execute("SET EXCLUSIVE 1");
		String failure = assertThrows(RuntimeException.class, () -> close("<Manifest ManifestKey='M1'/>")).getMessage();
		assertTrue(failure.contains("exclusive mode"), failure);
		env.getConnection().createStatement().execute("SET EXCLUSIVE 0");

		YFCDocument outDoc = close("<Manifest ManifestKey='M1' TrailerNo='T9'/>");

		// Nothing follows the last space because carrier C1 has no integration flag set.
		assertEquals("2000 Y T9 ", value("SELECT MANIFEST_STATUS || ' ' || MANIFEST_CLOSED_FLAG || ' ' || TRAILER_NO"
				+ " || ' ' || EXTERNAL_MANIFEST_NO FROM YFS_MANIFEST"));
		assertEquals("T9", value("SELECT TRAILER_NO FROM YFS_LOAD"));
		assertEquals("Y", value("SELECT STOP_REACHED FROM YFS_LOAD_STOP"));
		// S1 and S2 are confirmed and take the trailer number; S3, which has a break-bulk load
		// key, stays unconfirmed without one.
		assertEquals("S1:Y:T9 S2:Y:T9 S3:N:null", value("SELECT LISTAGG(SHIPMENT_KEY || ':' || "
				+ "SHIPMENT_CONFIRM_UPDATES_DONE || ':' || COALESCE(TRAILER_NO, 'null'), ' ') WITHIN GROUP (ORDER BY"
				+ " SHIPMENT_KEY) FROM YFS_SHIPMENT"));
		// The regex pulls out the tag name, status and closed flag and reorders them, e.g.
		// Manifest with ManifestClosedFlag="Y" and ManifestStatus="2000" becomes Manifest 2000 Y;
		// it assumes the flag is written before the status.
		assertEquals("Manifest 2000 Y", outDoc.getDocumentElement().toString().replaceAll(
				"<(\\w+) .*ManifestClosedFlag=\"(\\w)\".*ManifestStatus=\"(\\w+)\".*", "$1 $3 $2"));
		assertTrue(logged.stream().anyMatch(m -> m.startsWith("CLOSE_MANIFEST.ON_SUCCESS <Manifest")), "" + logged);
	}

	@Test
	void closesByNumberScacAndNode() throws Exception {
		close("<Manifest ManifestNo='NO-M1' Scac='C1' ShipNode='N1'/>");

		assertEquals("2000", value("SELECT MANIFEST_STATUS FROM YFS_MANIFEST"));
	}

	@Test
	void rejectsRequestsThatNameNoValidManifest() throws Exception {
		// No key or number gives YDM00163, number and SCAC without a node YDM00084, an unknown
		// node YDM00085, no SCAC YDM00086, an unknown SCAC YDM00087, and an unknown number or key
		// YDM00097.
		assertError("YDM00163", "<Manifest TrailerNo='T9'/>");
		assertError("YDM00084", "<Manifest ManifestNo='NO-M1' Scac='C1'/>");
		assertError("YDM00085", "<Manifest ManifestNo='NO-M1' Scac='C1' ShipNode='NX'/>");
		assertError("YDM00086", "<Manifest ManifestNo='NO-M1' ShipNode='N1'/>");
		assertError("YDM00087", "<Manifest ManifestNo='NO-M1' Scac='CX' ShipNode='N1'/>");
		assertError("YDM00097", "<Manifest ManifestNo='NO-M9' Scac='C1' ShipNode='N1'/>");
		assertError("YDM00097", "<Manifest ManifestKey='M9'/>");
		// Named by key, the manifest's own SCAC is checked by the validator.
		manifest("M2", "N1", "CX");
		assertError("YDM00087", "<Manifest ManifestKey='M2'/>");
	}

	@Test
	void alreadyClosedManifestFailsOrIsLeftAlone() throws Exception {
		sql("UPDATE YFS_MANIFEST SET MANIFEST_STATUS = '2000', MANIFEST_CLOSED_FLAG = 'Y'");

		assertError("YDM00096", "<Manifest ManifestKey='M1'/>");
		// With the added arguments true and false, the same request on a closed manifest returns
		// null instead of throwing, and neither call logs a success event.
		assertNull(new YDMCloseManifest().closeManifest(env, YFCDocument.parse("<Manifest ManifestKey='M1'/>"), true,
				false));
		assertTrue(logged.stream().noneMatch(m -> m.contains("ON_SUCCESS")), "" + logged);
	}

	@Test
	void offlineCloseOnDcmNodeOnlyRequestsClosure() throws Exception {
		// With online set to n, the close on N2 stops at requesting closure: M2 moves to 1200 with
		// its closed flag still N, its shipment stays unconfirmed, and the CLOSE_MANIFEST agents
		// are triggered.
		System.setProperty("yfs.closemanifest.online", "n");
		manifest("M2", "N2", "C1");
		sql("INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, MANIFEST_KEY) VALUES ('S1', 'M2')");

		YFCDocument outDoc = new YDMCloseManifest().closeManifest(env, YFCDocument.parse(
				"<Manifest ManifestKey='M2' TrailerNo='T9'/>"));

		// Seen from another connection before the caller commits.
		assertEquals("1200 N T9", value("SELECT MANIFEST_STATUS || ' ' || MANIFEST_CLOSED_FLAG || ' ' || TRAILER_NO"
				+ " FROM YFS_MANIFEST WHERE MANIFEST_KEY = 'M2'"));
		assertEquals("1200", outDoc.getDocumentElement().getAttribute("ManifestStatus"));
		assertEquals("N", value("SELECT SHIPMENT_CONFIRM_UPDATES_DONE FROM YFS_SHIPMENT"));
		assertTrue(logged.contains("Triggered the agents for transaction CLOSE_MANIFEST"), "" + logged);

		// M1 is on N1, which has no real-time DCM, so under the same property it still closes
		// fully.
		close("<Manifest ManifestKey='M1'/>");
		assertEquals("2000", value("SELECT MANIFEST_STATUS FROM YFS_MANIFEST WHERE MANIFEST_KEY = 'M1'"));
	}

	@Test
	void containerLevelCloseConfirmsOnlyWhatIsReady() throws Exception {
		// Only S1 should be confirmed: its packing is complete and its container row names M1,
		// while S2's container names no manifest and S3's packing is incomplete.
		System.setProperty("yfs.manifest.manifestAtContainerLevelForDomesticParcelShipment", "Y");
		sql("INSERT INTO YFS_SHIPMENT (SHIPMENT_KEY, MANIFEST_KEY, IS_PACK_PROCESS_COMPLETE) VALUES ('S1', 'M1', 'Y'),"
						+ " ('S2', 'M1', 'Y'), ('S3', 'M1', 'N')",
				"INSERT INTO YFS_SHIPMENT_CONTAINER VALUES ('C1', 'S1', NULL, 'M1', 'Y'), ('C2', 'S2', 'L1', NULL, 'N')",
				"INSERT INTO YFS_LOAD (LOAD_KEY, MANIFEST_KEY, ORIGIN_NODE) VALUES ('L1', 'M1', 'N1')",
				"INSERT INTO YFS_LOAD_STOP (LOAD_STOP_KEY, LOAD_KEY, STOP_NODE) VALUES ('LS1', 'L1', 'N1')");

		close("<Manifest ManifestKey='M1'/>");

		assertEquals("S1", value("SELECT LISTAGG(SHIPMENT_KEY) FROM YFS_SHIPMENT"
				+ " WHERE SHIPMENT_CONFIRM_UPDATES_DONE = 'Y'"));
		// Unlike the key-based close, this mode leaves the load stop unreached.
		assertEquals("N", value("SELECT STOP_REACHED FROM YFS_LOAD_STOP"));
		assertEquals("2000", value("SELECT MANIFEST_STATUS FROM YFS_MANIFEST"));
	}

	@Test
	void carrierIntegrationStoresEndOfDayId() throws Exception {
		// Either carrier flag makes the close store an external manifest number of the form
		// SCAC-node-number, e.g. C2-N1-NO-M2.
		manifest("M2", "N1", "C2");
		manifest("M3", "N1", "C3");

		close("<Manifest ManifestKey='M2'/>");
		close("<Manifest ManifestKey='M3'/>");

		// The string comparison selects M2 and M3 and leaves out M1.
		assertEquals("C2-N1-NO-M2 C3-N1-NO-M3", value("SELECT LISTAGG(EXTERNAL_MANIFEST_NO, ' ') WITHIN GROUP"
				+ " (ORDER BY MANIFEST_KEY) FROM YFS_MANIFEST WHERE MANIFEST_KEY > 'M1'"));
	}
}
