/*
 * Rebuilds the sync store for a suspended sync component from the backend's full contents. Every
 * backend record is matched against the sync store copies by SyncMessage.equals: records missing
 * there become creates, those whose data differs become updates, and sync store records with no
 * backend match become deletes with null data. The three groups are written back in that order.
 * Calling process in any other component state throws MobileServerException without touching
 * either store.
 */
package com.zallador.mobile.datasync.clients;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.DataSyncUtil;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.MobileSupportManager;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.mobile.datasync.msc.MobileSyncComponentStates;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.mobile.datasync.store.BackendStore;
import com.zallador.mobile.datasync.store.SyncStore;
import com.wm.data.IData;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import wm.mobile.datasync.exceptions.MobileServerException;
import wm.mobile.datasync.logging.IMobileDataSyncLogger;
import wm.mobile.datasync.syncimpl;

public class RefreshClient {

	private MobileSyncComponent msc;
	private SyncStore syncStore;
	private BackendStore backendStore;

	public RefreshClient(MobileSyncComponent msc, SyncStore syncStore, BackendStore backendStore) {
		super();
		this.msc = msc;
		this.syncStore = syncStore;
		this.backendStore = backendStore;
	}

	public void process() throws Exception {
		if (msc.getMscState() == MobileSyncComponentStates.SUSPENDED) {
			// This store comes from MobileSupportManager and shadows the field of the same name,
			// so both the read here and the writes below go to the manager's store.
			SyncStore syncStore = MobileSupportManager.getInstance().getSyncStore();
			Set<SyncMessage> syncStoreMessages = syncStore.retrieve(msc.getMscAlias(), -1L, "DELETE");
			Set<SyncMessage> backendStoreMessages = backendStore.getAll();
			Iterator<SyncMessage> backendStoreIterator = backendStoreMessages.iterator();
			Set<SyncMessage> additions = new LinkedHashSet<SyncMessage>();
			Set<SyncMessage> updates = new LinkedHashSet<SyncMessage>();
			Set<SyncMessage> deletes = new LinkedHashSet<SyncMessage>();
			while (backendStoreIterator.hasNext()) {
				SyncMessage backendMessage = backendStoreIterator.next();
				// contains only tests presence; the loop below finds the sync store's own instance
				// so that its data, not the backend copy's, is compared.
				if (syncStoreMessages.contains(backendMessage)) {
					boolean search = true;
					Iterator<SyncMessage> syncStoreIterator = syncStoreMessages.iterator();
					while (syncStoreIterator.hasNext() && search) {
						SyncMessage syncStoreMessage = syncStoreIterator.next();
						if (syncStoreMessage.equals(backendMessage)) {
							search = false;

							IData syncData = syncStoreMessage.getData();
							IData beData = backendMessage.getData();
							boolean areEqual = DataSyncUtil.areEqual(syncData, beData);
							if (!areEqual) {
								backendMessage.setChangeType(Action.UPDATE);
								updates.add(backendMessage);
							}
							// Removing each matched entry, changed or not, leaves in
							// syncStoreMessages only records absent from the backend, which the
							// next loop turns into deletes.
							syncStoreIterator.remove();
						}
					}
				} else {
					backendMessage.setChangeType(Action.CREATE);
					additions.add(backendMessage);
				}
			}
			// Example: backend A, B, C and sync store B, D with B's data changed gives additions A
			// and C, update B and delete D.
			Iterator<SyncMessage> syncStoreIterator = syncStoreMessages.iterator();
			while (syncStoreIterator.hasNext()) {
				SyncMessage syncStoreMessage = syncStoreIterator.next();
				syncStoreMessage.setChangeType(Action.DELETE);
				syncStoreMessage.setData(null);
				deletes.add(syncStoreMessage);
			}

			// The LinkedHashSet keeps additions before updates before deletes; the three groups
			// cannot hold equal messages, so none is dropped on merging.
			Set<SyncMessage> pushToSyncStore = new LinkedHashSet<SyncMessage>();
			pushToSyncStore.addAll(additions);
			IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_REFRESH_ADD, new Object[] { msc.getMscAlias(), additions.size() });
			pushToSyncStore.addAll(updates);
			IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_REFRESH_UPDATES, new Object[] { msc.getMscAlias(), updates.size() });
			pushToSyncStore.addAll(deletes);
			IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_REFRESH_DELETES, new Object[] { msc.getMscAlias(), deletes.size() });
			// Messages are stored one by one; a failure throws out of process with the earlier
			// messages already stored.
			for (SyncMessage message : pushToSyncStore) {
				syncStore.store(message);
			}
		} else {
			throw new MobileServerException(syncimpl.class, DataSyncConstants.LOG_REFRESH_MSC_IS_ENABLED, new Object[] { msc.getMscAlias(), msc.getMscState() });
		}
	}
}
