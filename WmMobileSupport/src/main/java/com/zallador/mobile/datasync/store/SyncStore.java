/*
 * Base for sync stores: public final methods apply shared rules, then call the abstract add,
 * update, delete and get hooks that subclasses implement. store stamps each message with a
 * time-based version and inserts or updates it; cleanAndInsertBatch replaces all records of one
 * component. When a component does not store business data, copies with null data are stored
 * instead. The store also holds a RUNNING or SHUTDOWN state and tells registered observers when it
 * changes.
 */
package com.zallador.mobile.datasync.store;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.MobileSupportManager;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

public abstract class SyncStore extends Observable {

	public final void store(SyncMessage inputMessage) throws SyncStoreException {
		// The version is set on the caller's message before any copy is made.
		inputMessage.setVersion(generateVersionNumber());
		String uid = inputMessage.getUID();
		String mscAliasName = inputMessage.getMscName();
		// The existing record is used only to choose between update and add.
		SyncMessage responseMsg = get(uid, mscAliasName);
		if (isStoreBusinessData(mscAliasName) == false) {
			SyncMessage message = removeUserData(inputMessage);
			storeData(message, responseMsg);
		} else {
			storeData(inputMessage, responseMsg);
		}
	}

	// updates an existing record, otherwise adds it
	private void storeData(SyncMessage inputMessage, SyncMessage responseMsg) throws SyncStoreException {
		if (responseMsg != null) {
			update(inputMessage);
		} else {
			add(inputMessage);
		}
	}

	/**
	 * Every message must belong to mscAliasName; a single mismatch logs an error and throws before
	 * anything is removed. An empty set passes the check, so it only deletes the component's
	 * records.
	 */
	public final void cleanAndInsertBatch(Set<SyncMessage> inputMessages, String mscAliasName) throws SyncStoreException {
		boolean isSameMsc = true;
		for (SyncMessage syncMsg : inputMessages) {
			if (mscAliasName.equals(syncMsg.getMscName()) == false) {
				isSameMsc = false;
				break;
			}
		}

		if (isSameMsc) {
			// Existing records of the component are deleted before the batch is added, so the
			// result is a full replacement; the batch keeps whatever versions its messages already
			// carry.
			remove(mscAliasName);
			if (isStoreBusinessData(mscAliasName) == false) {
				Set<SyncMessage> clonedSyncMessages = new HashSet<SyncMessage>();
				for (SyncMessage inputMessage : inputMessages) {
					SyncMessage message = removeUserData(inputMessage);
					clonedSyncMessages.add(message);
				}
				addBatch(clonedSyncMessages);
			} else {
				addBatch(inputMessages);
			}
		} else {
			IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_SYNCSTORE_INSERT_BATCH_FAILED_DIFF_MSC, new Object[] { mscAliasName });
			throw new SyncStoreException();
		}
	}

	public final SyncMessage retrieve(String uid, String mscAliasName) throws SyncStoreException {
		return get(uid, mscAliasName);

	}

	public final Set<SyncMessage> retrieve(String mscAliasName, long syncTime) throws SyncStoreException {
		return get(mscAliasName, syncTime);
	}

	public final Set<SyncMessage> retrieve(String mscAliasName, long syncTime, String updateType) throws SyncStoreException {
		return get(mscAliasName, syncTime, updateType);
	}

	public final void remove(String uid, String mscAliasName) throws SyncStoreException {
		delete(uid, mscAliasName);
	}

	public final void remove(String mscAliasName) throws SyncStoreException {
		delete(mscAliasName);
	}

	protected long generateVersionNumber() {
		// The result is a 17-digit timestamp parsed as a long, well below Long.MAX_VALUE; later
		// times give larger numbers, and two calls in the same millisecond give the same version.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date d = new Date();
		String now = formatter.format(d);
		long syncTime = Long.parseLong(now);
		return syncTime;
	}

	protected abstract void add(SyncMessage inputMessage) throws SyncStoreException;

	protected abstract void addBatch(Set<SyncMessage> inputMessages) throws SyncStoreException;

	protected abstract void delete(String uid, String mscName) throws SyncStoreException;

	protected abstract void delete(String mscName) throws SyncStoreException;

	protected abstract void update(SyncMessage request) throws SyncStoreException;

	protected abstract SyncMessage get(String uid, String mscName) throws SyncStoreException;

	protected abstract Set<SyncMessage> get(String mscName, long syncTime) throws SyncStoreException;

	protected abstract Set<SyncMessage> get(String mscName, long syncTime, String updateType) throws SyncStoreException;

	public abstract long getHeadVersion(String mscName) throws SyncStoreException;

	/**
	 * This stays null until startSyncStore or stopSyncStore first runs.
	 */
	private SyncStoreState syncStoreState;

	// The following section of code implements a simple basic state machine 
	//which notifies observers on state changes

	// Enumeration of possible states for the store.
	public enum SyncStoreState {

		RUNNING, SHUTDOWN
	}

	protected void startSyncStore() {
		syncStoreState = SyncStore.SyncStoreState.RUNNING;
		// setChanged must come first, or notifyObservers does nothing; observers receive no
		// argument and read getSyncStoreState.
		setChanged();
		notifyObservers();
	}

	protected void stopSyncStore() {
		syncStoreState = SyncStore.SyncStoreState.SHUTDOWN;
		setChanged();
		notifyObservers();
	}

	public SyncStoreState getSyncStoreState() {
		return syncStoreState;
	}

	public synchronized void addObserver(final Observer o) {
		super.addObserver(o);
	}

	protected boolean isStoreBusinessData(String mscAlias) {
		// The alias is resolved through MobileSupportManager on every call.
		MobileSyncComponent msc = MobileSupportManager.getInstance().getMobileSyncComponent(mscAlias);
		return msc.isStoreBusinessData();
	}

	private SyncMessage removeUserData(SyncMessage inputMessage) {
		SyncMessage message = inputMessage.clone();
		message.setData(null);
		return message;
	}

}//end SyncStore
