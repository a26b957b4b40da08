package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.conflict.ConflictResolver.ConflictLocation;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * Allows an upload if the sync store holds a matching row or doesn't have any data mirroring
 * the current one, regardless of versions.
 */
public class VersionFilterAllowAll implements IFilter {

	public ConflictLocation filter(SyncMessage inputMessage, SyncMessage syncStoreMessage) {

		// Starts as UNRESOLVABLE so that a null input, or messages that are not equal, fall
		// through with that result.
		ConflictLocation location = ConflictLocation.UNRESOLVABLE;

		/**
		 * Updates of a row already present in the sync store are allowed
		 * */
		if ((null != inputMessage && null != syncStoreMessage) && inputMessage.equals(syncStoreMessage)) {

			location = ConflictLocation.NO_CONFLICT;

		}

		else if (null != inputMessage && null == syncStoreMessage) {
			location = ConflictLocation.NO_CONFLICT;
		}

		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_FILTERED, new Object[] { getClass().toString(), inputMessage,
				syncStoreMessage, location });

		return location;
	}

}
