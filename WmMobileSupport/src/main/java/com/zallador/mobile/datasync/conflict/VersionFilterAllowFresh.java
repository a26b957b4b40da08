package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.conflict.ConflictResolver.ConflictLocation;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * The strategy is to compare the versions of rows as received and as present in sync
 * store. Allowed an upload if sync store doesn't have any data mirroring
 * the current one. Rejected upload if the row from uploaded data is older than the same row
 * present in sync store
 */
public class VersionFilterAllowFresh implements IFilter {

	public ConflictLocation filter(SyncMessage inputMessage, SyncMessage syncStoreMessage) {

		ConflictLocation location = ConflictLocation.UNRESOLVABLE;
		// Equal versions count as fresh, so with input 5 and store 5 the result is NO_CONFLICT,
		// and with input 4 and store 5 it is CONFLICT.
		long inputVersion, syncVersion;

		/**
		 * Updates of a row already present in the sync store are allowed
		 * only with a version not older than the stored one
		 */
		if ((null != inputMessage && null != syncStoreMessage) && inputMessage.equals(syncStoreMessage)) {

			inputVersion = inputMessage.getVersion();
			syncVersion = syncStoreMessage.getVersion();

			/**
			 * checks for any row level version conflict, an older input version is a conflict
			 */
			if (inputVersion >= syncVersion) {
				location = ConflictLocation.NO_CONFLICT;
			} else {
				location = ConflictLocation.CONFLICT;
			}

		} else if (null != inputMessage && null == syncStoreMessage) {
			location = ConflictLocation.NO_CONFLICT;
		}

		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_FILTERED, new Object[] { getClass().toString(), inputMessage,
				syncStoreMessage, location });

		return location;
	}
}
