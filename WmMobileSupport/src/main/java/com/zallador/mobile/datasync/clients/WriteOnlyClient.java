/*
 * Writes a batch of backend change notifications straight into the sync store, one record at a
 * time under that record's lock. Delete notifications have their data cleared before storing. A
 * failure on one record is logged and the loop moves on, so one bad record does not stop the
 * batch.
 */
package com.zallador.mobile.datasync.clients;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.recordlocker.RecordLockerProvider;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.mobile.datasync.store.SyncStore;
import com.zallador.mobile.datasync.store.SyncStoreException;

import java.util.Set;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * <p>
 * This class is responsible for updating the SyncStore for DBNotification </br>
 * In write only DBNotification
 * </p>
 * 
 * 
 */
public class WriteOnlyClient {

	public void updateSyncStoreForDBNotification(Set<SyncMessage> syncRequests, SyncStore syncStore) {

		for (SyncMessage res : syncRequests) {
			try {
				// The lock is taken first so that clearing the data and storing both happen while
				// the record is held.
				RecordLockerProvider.INSTANCE.getRecordLocker().lock(res);
				if (res.getChangeType() == Action.DELETE) {
					res.setData(null);
				}
				syncStore.store(res);
				RecordLockerProvider.INSTANCE.getRecordLocker().unlock(res);
			} catch (SyncStoreException sse) {
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_SYNCIMPLE_ERROR, new Object[] { sse.getMessage() }, sse);
			} catch (Exception ex) {
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_SYNCIMPLE_ERROR, new Object[] { ex.getMessage() }, ex);
			} finally {
				// If storing threw after locking, the normal unlock never ran; this releases any
				// lock still held by this caller on every path.
				try {
					if (RecordLockerProvider.INSTANCE.getRecordLocker().isLockedByMe(res)) {
						RecordLockerProvider.INSTANCE.getRecordLocker().unlock(res);
					}
				} catch (Exception e) {
					IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_SYNCIMPLE_ERROR, new Object[] { e.getMessage() }, e);
				}
			}

		}
		// The logged count is the number of requests received, including any that failed.
		IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_CLIENT_BEN_UPDATE, new Object[] { this, syncRequests.size() });
	}

}
