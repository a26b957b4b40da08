package example;

import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;
import com.zallador.util.IDataMap;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

/** Inputs for the sample business package, and what the server folder holds. */
class Sample {

	/** An MSC on the sample package. */
	static IData msc(String alias, String rule, boolean storeBusinessData, String filter) {
		// Every component uses the same sample services, document type and row identifier "id".
		// storeBusinessData is passed as the text "true" or "false".
		return Host.data("mscAlias", alias, "downloadService", "sample.contacts:download", "uploadService",
				"sample.contacts:upload", "docType", "sample.contacts:contact", "rowIdentifiers", "id",
				"conflictRule", rule, "storeBusinessData", String.valueOf(storeBusinessData), "filter", filter);
	}

	static IData alias(String alias) {
		return Host.data("mscAlias", alias);
	}

	static IData row(String id, String name, String city) {
		// A null city leaves the field out instead of giving it a null value.
		return city == null ? Host.data("id", id, "name", name) : Host.data("id", id, "name", name, "city", city);
	}

	/** The sync store rows of an MSC: uid to LAST_UPDATE_TYPE. */
	static Map<String, String> store(File root, String alias) throws Exception {
		// The TreeMap sorts by uid, so toString gives a stable text such as "{1=UPDATE,
		// 2=UPDATE}". This is text order, so "10" sorts before "2".
		Map<String, String> rows = new TreeMap<String, String>();
		// The store is read straight from the H2 file under the server root, in Oracle mode.
		try (Connection c = DriverManager.getConnection(
				"jdbc:h2:file:" + new File(root, "db/syncstore").getAbsolutePath() + ";MODE=Oracle", "sa", "");
				PreparedStatement select = c.prepareStatement(
						"SELECT UNIQUE_ID, LAST_UPDATE_TYPE FROM MS_SYNCSTORE WHERE MSC_ALIAS=?")) {
			select.setString(1, alias);
			try (ResultSet rs = select.executeQuery()) {
				while (rs.next()) {
					rows.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		return rows;
	}

	/** Writes the apps as a mobile app settings file, the form of mobileApp.cnf. */
	static void writeApps(File file, IData... apps) throws Exception {
		new IDataXMLCoder().writeToFile(file, Host.data("mobileApps", apps));
	}

	static String status(IDataMap out) {
		// Gives "status: message", used as assertion text.
		return out.getAsString("status") + ": " + out.getAsString("message");
	}
}
