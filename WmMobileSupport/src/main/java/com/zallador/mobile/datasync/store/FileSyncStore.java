/*
 * Keeps sync records in an in-memory HashMap keyed by UID followed by component name, and mirrors
 * it to one file with Java serialization. The constructor loads the file, and each change through
 * delete, update or updateBatch rewrites the whole file. Records are stored as IData built by the
 * inner Bean and turned back into SyncMessage by toSyncMessage, so both must use the same keys:
 * id, msc, data, versionNumber and action.
 */
package com.zallador.mobile.datasync.store;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FileSyncStore extends SyncStore {

	private String ssFileName;
	private File ssFile;
	private Map<String, IData> store;

	public FileSyncStore(String fileName) {
		this.ssFileName = fileName;
		this.ssFile = new File(ssFileName);
		// The empty map is set before readFromDisk so that the store stays usable when the file
		// cannot be read.
		this.store = new HashMap<String, IData>();
		
		readFromDisk();
	}

	@Override
	protected void add(SyncMessage inputMessage) throws SyncStoreException {
		// add and update behave the same here, since put replaces any record under the same key.
		update(inputMessage);
	}

	@Override
	protected void addBatch(Set<SyncMessage> inputMessages) throws SyncStoreException {
		updateBatch(inputMessages);
	}

	@Override
	protected void delete(String uid, String mscName) throws SyncStoreException {
		// Keys are plain concatenations, so UID "12" and component "A" give "12A".
		String key = uid + mscName;
		this.store.remove(key);
		saveToDisk();
	}

	@Override
	protected void delete(String mscName) throws SyncStoreException {
		Iterator<String> it = store.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// keys are uid + msc name, so match on the stored msc name
			if (mscName.equals(new IDataMap(store.get(key)).getAsString("msc"))) {
				// Removing through the iterator avoids the ConcurrentModificationException that
				// removing from the map inside this loop would raise.
				it.remove();
			}
			saveToDisk();
		}
	}

	@Override
	protected void update(SyncMessage request) throws SyncStoreException {
		String key = request.getUID() + request.getMscName();
		Bean bean = new Bean(request);
		store.put(key, bean.getIData());
		saveToDisk();
	}
	
	protected void updateBatch(Set<SyncMessage> syncMessages) throws SyncStoreException {
		for (SyncMessage request : syncMessages) {
			String key = request.getUID() + request.getMscName();
			Bean bean = new Bean(request);
			store.put(key, bean.getIData());
		}
		// The file is written once, after all puts, rather than once per record.
		saveToDisk();
	}

	@Override
	protected SyncMessage get(String uid, String mscName) throws SyncStoreException {
		String key = uid + mscName;
		IData beanData = store.get(key);
		if (beanData == null) {
			return null;
		} else {
			SyncMessage response = toSyncMessage(beanData);
			return response;
		}
	}

	private SyncMessage toSyncMessage(IData data) {
		IDataMap map = new IDataMap(data);
		SyncMessage message = new SyncMessage(map.getAsString("id"), map.getAsString("msc"));
		message.setData(map.getAsIData("data"));
		// The action was stored as an Action object, not as a code, so it is cast back directly.
		message.setChangeType((Action) map.get("action"));
		message.setVersion(map.getAsLong("versionNumber"));
		return message;
	}

	@Override
	public long getHeadVersion(String mscName) throws SyncStoreException {
		return 0;
	}

	class Bean {
		private String id;
		private String msc;
		private IData data;
		private long versionNumber;
		private Action action;

		private Bean(SyncMessage request) {
			this.id = request.getUID();
			this.msc = request.getMscName();
			this.data = request.getData();
			this.versionNumber = request.getVersion();
			this.action = request.getChangeType();
		}

		IData getIData() {
			IDataMap map = new IDataMap();
			map.put("id", id);
			map.put("msc", msc);
			map.put("data", data);
			map.put("versionNumber", versionNumber);
			map.put("action", action);

			return map.getIData();
		}

	}// end Bean

	/**
	 * The file is fully overwritten each time; a failure reaches the caller.
	 */
	private void saveToDisk() throws SyncStoreException {
		try (FileOutputStream fos = new FileOutputStream(this.ssFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			// writeObject needs the map and each value in it to be Serializable; otherwise the
			// IOException branch reports the failure as a SyncStoreException.
			oos.writeObject(this.store);
		} catch (FileNotFoundException fnfe) {
			throw new SyncStoreException(fnfe);
		} catch (IOException ioe) {
			throw new SyncStoreException(ioe);
		}
	}

	private void readFromDisk() {
		try (FileInputStream fis = new FileInputStream(this.ssFile);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// Only a fully read object replaces the map; a missing or unreadable file is printed
			// and leaves the empty map from the constructor in place.
			this.store = (Map<String, IData>) ois.readObject();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
	}

	@Override
	protected Set<SyncMessage> get(String mscName, long syncTime) throws SyncStoreException {
		Set<SyncMessage> responses = new HashSet<SyncMessage>();
		Iterator<String> it = store.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();

			IData record = store.get(key);
			IDataMap map = new IDataMap(record);
			long version = map.getAsLong("versionNumber");
			// The comparison is strict, so a record whose version equals syncTime is not returned;
			// versions set by SyncStore.store come from generateVersionNumber.
			if (version > syncTime && mscName.equals(map.getAsString("msc"))) {
				responses.add(toSyncMessage(record));
			}
		}
		return responses;
	}

	@Override
	protected Set<SyncMessage> get(String mscName, long syncTime, String updateType) throws SyncStoreException {
		return null;
	}
}// end FileSyncStore
