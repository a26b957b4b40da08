package com.zallador.mobile.datasync;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.conflict.ConflictResolver;
import com.zallador.mobile.datasync.conflict.RuleManager;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.mobile.datasync.store.BackendStore;
import com.zallador.mobile.datasync.store.Status;
import com.zallador.mobile.datasync.store.SyncStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * This class holds the overall synchronize routine...
 * 
 */
public class Synchronizer {

    private SyncStore syncStore;
    private BackendStore backendStore;
    private ConflictResolver conflictResolver;

    public Synchronizer(SyncStore syncStore) {
        this.syncStore = syncStore;
    }

    /**
     * This method processes and resolves the records that are written by the device.
     * 
     * @param requests
     *            the set of {@link SyncMessage} objects written by the device.
     * @param currentVersionNumber
     *            current version number of the request.
     * @return a set of {@link SyncMessage} objects indicating the success of
     *         the operation.
     */
    public Set<SyncMessage> synchronize(Set<SyncMessage> requests, long currentVersionNumber, MobileSyncComponent msc) throws Exception {
        // Every incoming record is stamped with currentVersionNumber before it is processed. The
        // backend store (as in getUpdates) and the resolver are built again for each call.
        IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_SYNCHRONIZER_START_MSG, new Object[] { requests.size(), currentVersionNumber, msc.getMscAlias() });
        backendStore = new BackendStore(msc);
        this.conflictResolver = RuleManager.getInstance().getResolver(msc);
        Set<SyncMessage> result = new HashSet<SyncMessage>();
        Iterator<SyncMessage> inputRecordIterator = requests.iterator();
        Set<SyncMessage> writtenRecords = new HashSet<SyncMessage>();
        while (inputRecordIterator.hasNext()) {
            SyncMessage inputMessage = inputRecordIterator.next();
            inputMessage.setVersion(currentVersionNumber);

            RecordProcessor processor = new RecordProcessor(syncStore, backendStore, this.conflictResolver);
            SyncMessage responseMessage = processor.process(inputMessage);

            // Results are collected in a HashSet, so messages that compare equal collapse into one
            // entry.
            writtenRecords.add(responseMessage);
        }
        result.addAll(writtenRecords);

        IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_SYNCHRONIZER_END_MSG, new Object[] { result.size(), currentVersionNumber, msc.getMscAlias() });

        return result;
    }

    /**
     * This method retrieve the updates associated with the passed version
     * number.
     * 
     * @param lastSyncNumber
     *            return all updates made after the version number.
     * @return a set of {@link SyncMessage} records.
     */
    public Set<SyncMessage> getUpdates(long lastSyncNumber, MobileSyncComponent msc) throws Exception {

        Set<SyncMessage> result = new HashSet<SyncMessage>();
        backendStore = new BackendStore(msc);

        // A last sync number below 1 means the device has never synced. Every backend record is
        // then returned as a CREATE.
        if (lastSyncNumber < 1) {
            // highest version number is zero, thus perform a full read
            // of all records, but set state to CREATE
            IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_SYNCHRONIZER_RETRIEVE_ALL_RECORDS);
            Set<SyncMessage> values = backendStore.getAll();
            for (SyncMessage value : values) {
                value.setChangeType(Action.CREATE);
                value.setStatus(Status.RECORD_ACTION_SUCCESS);
            }
            result.addAll(values);
        } else {

            IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_SYNCHRONIZER_GET_UPDATES, new Object[] { lastSyncNumber });
            Set<SyncMessage> responses = syncStore.retrieve(msc.getMscAlias(), lastSyncNumber);
            Iterator<SyncMessage> responseIterator = responses.iterator();
            SyncMessage beResponseMessage = null;
            while (responseIterator.hasNext()) {
                SyncMessage message = responseIterator.next();

                try {
                    beResponseMessage = message;
                    // For non-delete changes the backend's current copy is sent. A deleted record,
                    // or one the backend no longer has, falls back to the sync-store entry.
                    if (message.getChangeType() != Action.DELETE) {
                        beResponseMessage = backendStore.get(message.getUID());
                    }

                    if (beResponseMessage == null) {
                        beResponseMessage = message;
                    }

                    // The change type and version always come from the sync-store entry, even when
                    // the payload comes from the backend.
                    beResponseMessage.setChangeType(message.getChangeType());
                    beResponseMessage.setStatus(Status.RECORD_ACTION_SUCCESS);
                    beResponseMessage.setVersion(message.getVersion());

                    result.add(beResponseMessage);
                } catch (Exception e) {
                    // A record that fails is marked as failed but is not added to the result.
                    beResponseMessage.setStatus(Status.RECORD_ACTION_FAILURE);
                    IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_SYNCHRONIZER_ERROR_WITH_GET_UPDATES, new Object[] { message }, e);
                }
            }
        }
        return result;
    }
}
