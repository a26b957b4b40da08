package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.DataSyncUtil;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.conflict.ConflictResolver.ConflictLocation;
import com.wm.data.IData;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * @exclude
 */
public class StabilityFilter implements IFilter {

	/**
	 * Decides whether the sync store and backend agree before any device change is accepted.
	 */
	public ConflictLocation filter(SyncMessage syncStoreMessage, SyncMessage backendStoreMessage) {

		ConflictLocation location;
		if (syncStoreMessage == null && backendStoreMessage == null) {
			// Instance of this record has never been sent to the Mobile Device
			// and all operations can be performed.
			location = ConflictLocation.NO_CONFLICT;
		} else if (syncStoreMessage != null && backendStoreMessage != null) {
			// Check if the syncStoreMessage is in sync with the
			// backendStoreMessage.
			if (syncStoreMessage.equals(backendStoreMessage)) {
				// Data in the backend store should match with data in the
				// sync store
				IData data1 = syncStoreMessage.getData();
				IData data2 = backendStoreMessage.getData();
				// Same record in both stores: any data difference means the stores have drifted
				// and the conflict is UNRESOLVABLE.
				location = (DataSyncUtil.areEqual(data1, data2)) ? ConflictLocation.NO_CONFLICT : ConflictLocation.UNRESOLVABLE;
				IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_FILTERED_STABILITY_PARAM1, new Object[] { data1 });
				IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_FILTERED_STABILITY_PARAM2, new Object[] { data2 });
				IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_FILTERED_STABILITY_RESULT, new Object[] { location });
			} else {
				// Unable to resolve the conflict at this stage.
				location = ConflictLocation.UNRESOLVABLE;
			}
		} else if (syncStoreMessage == null && backendStoreMessage != null) {

			// Operation cannot be performed as the record has already been
			// persisted at the back-end.
			// For example, an insert operation cannot be performed in this
			// scenario.
			location = ConflictLocation.UNRESOLVABLE;
		} else {
			// Only the sync store has the record; a null data marks a delete already applied at
			// the backend, which is accepted.
			IData data1 = syncStoreMessage.getData();
			// This is a Delete operation and the actual data has already been
			// deleted at the back end.
			if (data1 == null) {
				location = ConflictLocation.NO_CONFLICT;
			} else {
				location = ConflictLocation.UNRESOLVABLE;
			}
		}
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_FILTERED, new Object[] { this.getClass().toString(), syncStoreMessage, backendStoreMessage, location });
		return location;
	}
}
