import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ydm.business.YDMCloseManifest;
import com.pelmevel.yfc.dom.YFCDocument;

/**
 * Closes a manifest: CloseManifest JDBC_URL INPUT_XML. Prints the closed manifest, or the error's
 * code and attributes.
 */
public class CloseManifest {

	public static void main(String[] args) throws Exception {
		YFSContext env = new YFSContext(args[0]);
		try {
			YFCDocument outDoc = new YDMCloseManifest().closeManifest(env, YFCDocument.parse(args[1]));
			env.commit();
			System.out.println(outDoc.getString());
		} catch (RuntimeException e) {
			env.rollback();
			System.err.println("Error: " + e.getMessage());
			System.exit(1);
		} finally {
			env.close();
		}
	}
}
