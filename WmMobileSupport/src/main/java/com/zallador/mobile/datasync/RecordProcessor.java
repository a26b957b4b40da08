/*
 * Applies one incoming device record to the backend under a per-record lock and returns the
 * message the device should receive. The sync store copy and the backend copy are read by UID. The
 * conflict resolver both merges them with the input and classifies the case, and only the
 * no-conflict case writes to the backend and then to the sync store. Other outcomes and any
 * exception are reported through the returned message's status.
 */
package com.zallador.mobile.datasync;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.conflict.ConflictResolver;
import com.zallador.mobile.datasync.recordlocker.RecordLocker;
import com.zallador.mobile.datasync.recordlocker.RecordLockerProvider;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.mobile.datasync.store.BackendStore;
import com.zallador.mobile.datasync.store.Status;
import com.zallador.mobile.datasync.store.SyncStore;
import com.zallador.mobile.datasync.store.SyncStoreException;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

public class RecordProcessor {

    private SyncStore syncStore;
    private BackendStore backendStore;
    private ConflictResolver resolver;

    public RecordProcessor(SyncStore syncStore, BackendStore backendStore, ConflictResolver resolver) {
        this.syncStore = syncStore;
        this.backendStore = backendStore;
        this.resolver = resolver;
    }

    /**
     * The returned message can be the input object itself, changed in place, so the caller's input
     * does not stay as it was.
     */
    public SyncMessage process(SyncMessage inputMessage) {
        SyncMessage outputMessage = null;
        // The lock is held across both reads and the write, and is released by the unlock at the
        // end of the try or by the finally block.
        RecordLocker recordLocker = RecordLockerProvider.INSTANCE.getRecordLocker();
        try {
            recordLocker.lock(inputMessage);
            SyncMessage ssResponseMessage = syncStore.retrieve(inputMessage.getUID(), inputMessage.getMscName());
            SyncMessage beResponseMessage = backendStore.get(inputMessage.getUID());
            // Resolve with rules
            SyncMessage resolvedMessage = resolver.resolve(inputMessage, ssResponseMessage, beResponseMessage);
            // Check for conflict
            IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_RECORD_PROCESSOR_START, new Object[] { inputMessage, ssResponseMessage, beResponseMessage });
            // The resolved message is computed before classification and is used only by the
            // no-conflict and conflict branches.
            switch (resolver.detect(inputMessage, ssResponseMessage, beResponseMessage)) {
            case NO_CONFLICT:

                SyncMessage backendResponseMessage = backendStore.save(resolvedMessage);
                if (backendResponseMessage.getStatus() == Status.RECORD_ACTION_SUCCESS) {
                    // The backend's reply replaces the resolved message, so what is stored and
                    // returned reflects what the backend saved.
                    resolvedMessage = backendResponseMessage;

                    try {
                        syncStore.store(resolvedMessage);
                    } catch (SyncStoreException sse) {
                        IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_RECORD_PROCESSOR_ERROR, new Object[] { inputMessage });
                    }
                    outputMessage = resolvedMessage;
                    outputMessage.setStatus(Status.RECORD_ACTION_SUCCESS);
                } else {

                    // On a failed save, the message is returned with no data, no change type and
                    // version -1.
                    outputMessage = resolvedMessage;
                    outputMessage.setData(null);
                    outputMessage.setStatus(Status.RECORD_ACTION_FAILURE);
                    outputMessage.setChangeType(null);
                    outputMessage.setVersion(-1);
                }

                break;
            case CONFLICT:
                outputMessage = resolvedMessage;
                // A null resolution is sent back as a delete of the input record with no data, so
                // the device drops its copy.
                if (outputMessage == null) {
                    outputMessage = inputMessage;
                    outputMessage.setVersion(-1);
                    outputMessage.setData(null);
                    outputMessage.setChangeType(Action.DELETE);
                }
                outputMessage.setStatus(Status.RECORD_ACTION_RESOLVED);
                break;
            // Unresolvable and unknown outcomes return the input as a no-op with data, change type
            // and version cleared.
            case UNRESOLVABLE:
                outputMessage = inputMessage;
                outputMessage.setStatus(Status.RECORD_ACTION_NOOP);
                outputMessage.setChangeType(null);
                outputMessage.setVersion(-1);
                outputMessage.setData(null);
                break;
            default:
                outputMessage = inputMessage;
                outputMessage.setStatus(Status.RECORD_ACTION_NOOP);
                outputMessage.setChangeType(null);
                outputMessage.setVersion(-1);
                outputMessage.setData(null);
            }
            recordLocker.unlock(inputMessage);
        } catch (Exception ex) {
            IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_RECORD_PROCESSOR_ERROR, new Object[] { inputMessage });
            // Unlike the other failure paths, the data is left in place here.
            outputMessage = inputMessage;
            outputMessage.setStatus(Status.RECORD_ACTION_FAILURE);
            outputMessage.setChangeType(null);
            outputMessage.setVersion(-1);
        } finally {
            // Covers the exception path, where the unlock at the end of the try was skipped; a
            // failure to unlock here is logged, not thrown.
            if (recordLocker.isLockedByMe(inputMessage)) {
                try {
                    recordLocker.unlock(inputMessage);
                } catch (Exception e) {
                    IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_RECORD_PROCESSOR_ERROR, new Object[] { inputMessage });
                }
            }
        }

        IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_RECORD_PROCESSOR_END, new Object[] { inputMessage, outputMessage });

        return outputMessage;
    }
}
