/*
 * Serves a sync engine's download and upload calls for contact rows, which are kept as one
 * XML-encoded pipeline file under the server's packages folder. Both services start by reading
 * every row through load, which writes three seed contacts first when the file is absent. Download
 * only filters and returns rows. Upload edits an in-memory copy of the list and then writes it
 * back whole through save. Every row handed back is wrapped by result with a rowStatus of "0" for
 * accepted or "1" for refused, and rows are matched by their "id" string.
 */
package sample;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.coder.IDataXMLCoder;
import com.zallador.util.IDataMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wm.mobile.datasync.DocTypeValidation;

/**
 * The sample business package "SampleContacts": what a customer's server holds. Its contacts are
 * rows of the document type sample.contacts:contact, kept in a file of the server folder and
 * identified by their id.
 */
public final class contacts {

	/**
	 * Also names the folder under packages that holds contacts.xml, through rowsFile.
	 */
	public static final String PACKAGE = "SampleContacts";
	/**
	 * Upload validates each create or update entry against this document type.
	 */
	public static final NSName CONTACT = NSName.create("sample.contacts:contact");

	/** Download spec: fetchAll "yes" returns every row, "no" the rows that match inputArgs. */
	public static final void download(IData pipeline) throws ServiceException {
		IDataMap map = new IDataMap(pipeline);
		IDataMap args = new IDataMap(map.getAsIData("inputArgs"));
		// Any value other than exactly "yes", including null or "no", means only matching rows are
		// returned.
		boolean all = "yes".equals(map.getAsString("fetchAll"));
		List<IData> out = new ArrayList<IData>();
		for (IData row : load()) {
			IDataMap rowMap = new IDataMap(row);
			boolean match = true;
			// A row matches only when every inputArgs value, as a string, equals the row's field
			// of the same key. With no inputArgs every row matches. For example, {city=Berlin}
			// matches seed ids 1 and 3.
			for (String key : args.keySet()) {
				match &= String.valueOf(args.get(key)).equals(rowMap.getAsString(key));
			}
			if (all || match) {
				// Downloaded rows are always reported with status "0".
				out.add(result(row, "0"));
			}
		}
		map.put("outputSyncData", out.toArray(new IData[0]));
	}

	/** Upload spec: applies each {mDataRow, actionId}, 0 creates, 2 updates, 1 deletes. */
	public static final void upload(IData pipeline) throws ServiceException {
		IDataMap map = new IDataMap(pipeline);
		IData[] entries = map.getAsIDataArray("inputSyncData");
		// The rows are copied into an ArrayList because the list from Arrays.asList alone cannot
		// grow or shrink.
		List<IData> rows = new ArrayList<IData>(Arrays.asList(load()));
		List<IData> out = new ArrayList<IData>();
		// A missing inputSyncData is an empty batch, and the file is still rewritten with the rows
		// it already held.
		for (IData entry : entries == null ? new IData[0] : entries) {
			IDataMap entryMap = new IDataMap(entry);
			IData row = entryMap.getAsIData("mDataRow");
			String action = entryMap.getAsString("actionId");
			// The lookup sees the list as earlier entries of the same batch left it. A create
			// followed by a delete of the same id in one batch therefore both succeed.
			int index = indexOf(rows, new IDataMap(row).getAsString("id"));
			boolean ok;
			if ("1".equals(action)) {
				// A delete succeeds only when the id is stored, and it skips document type
				// validation.
				ok = index >= 0 && rows.remove(index) != null;
			} else {
				// A create ("0") needs the id to be absent and an update ("2") needs it present;
				// any other action id is refused. For example, action "0" with id "1" on the seed
				// rows gives ok false and status "1".
				ok = "0".equals(action) ? index < 0 : "2".equals(action) && index >= 0;
				try {
					// Validation runs even when ok is already false. Any runtime or service
					// exception only refuses this entry instead of failing the batch.
					DocTypeValidation.validateIncomingRequest(CONTACT, new IData[] { entry });
				} catch (RuntimeException | ServiceException e) {
					ok = false;
				}
				// An accepted entry with no stored index can only be a create, so it is appended.
				// An accepted update replaces the stored row in its position.
				if (ok && index < 0) {
					rows.add(row);
				} else if (ok) {
					rows.set(index, row);
				}
			}
			// The reported row is the incoming mDataRow, not the stored copy.
			out.add(result(row, ok ? "0" : "1"));
		}
		// Accepted changes reach the file in one write after the whole batch, so an exception
		// thrown earlier leaves the file as it was.
		save(rows.toArray(new IData[0]));
		map.put("outputSyncData", out.toArray(new IData[0]));
	}

	/**
	 * Builds one outputSyncData entry holding the row and its status string.
	 */
	private static IData result(IData row, String rowStatus) {
		IData result = IDataFactory.create();
		IDataUtil.put(result.getCursor(), "mDataRow", row);
		IDataUtil.put(result.getCursor(), "rowStatus", rowStatus);
		return result;
	}

	/**
	 * Linear search that returns the position of the first row whose id equals the given one, or
	 * -1.
	 */
	private static int indexOf(List<IData> rows, String id) {
		for (int i = 0; i < rows.size(); i++) {
			if (new IDataMap(rows.get(i)).getAsString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Resolves packages/SampleContacts/contacts.xml under the server's resources folder, and
	 * builds the path anew on each call.
	 */
	private static File rowsFile() {
		return new File(new File(new File(Server.getResources(), "packages"), PACKAGE), "contacts.xml");
	}

	/** The stored rows; a new server folder starts with three contacts. */
	private static IData[] load() throws ServiceException {
		try {
			// Seeding happens only when no file exists, so an existing file, even an empty one, is
			// never reseeded.
			if (!rowsFile().exists()) {
				save(new IData[] { contact("1", "Alice", "Berlin"), contact("2", "Bob", "Paris"),
						contact("3", "Carol", "Berlin") });
			}
			// The file holds one "rows" key. When it is missing, an empty array is returned so
			// callers can loop without a null check.
			IData[] rows = new IDataMap(new IDataXMLCoder().readFromFile(rowsFile())).getAsIDataArray("rows");
			return rows == null ? new IData[0] : rows;
		} catch (IOException e) {
			// IO failures reach callers as ServiceException.
			throw new ServiceException(e);
		}
	}

	private static void save(IData[] rows) throws ServiceException {
		IDataMap map = new IDataMap();
		map.put("rows", rows);
		try {
			// Creates the package folder if it is absent; the boolean result is ignored.
			rowsFile().getParentFile().mkdirs();
			new IDataXMLCoder().writeToFile(rowsFile(), map.getIData());
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Builds a row with the three fields that the seed data uses.
	 */
	private static IData contact(String id, String name, String city) {
		IDataMap map = new IDataMap();
		map.put("id", id);
		map.put("name", name);
		map.put("city", city);
		return map.getIData();
	}
}
