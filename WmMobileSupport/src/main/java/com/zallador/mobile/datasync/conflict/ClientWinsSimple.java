/*
 * Client-wins conflict rule for components that keep no business data, so it skips the backend
 * stability check. detect runs the strict action filter and then VersionFilterAllowAll on the
 * device and sync store messages; the backend message is only logged there. resolve returns the
 * device message when there is no conflict, and may change the sync store message it was given, so
 * callers see that object altered.
 */
package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.ConflictResolution;
import com.zallador.mobile.datasync.msc.SimpleConflictResolutions;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * @exclude
 */
public class ClientWinsSimple extends ConflictResolver {

	public ConflictLocation detect(SyncMessage inputMessage, SyncMessage syncStoreMessage, SyncMessage backendStoreMessage) {
		IFilter strictActionFilter = new StrictActionFilter();
		IFilter versionFilter = new VersionFilterAllowAll();

		ConflictLocation location;

		// The version filter runs only after the action filter finds no conflict.
		location = strictActionFilter.filter(inputMessage, syncStoreMessage);

		if (location == ConflictLocation.NO_CONFLICT) {

			location = versionFilter.filter(inputMessage, syncStoreMessage);
		}

		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_CR_DETECTED, new Object[] { getRuleType(), inputMessage, syncStoreMessage, backendStoreMessage, location });
		return location;
	}

	public SyncMessage resolve(SyncMessage inputMessage, SyncMessage syncStoreMessage, SyncMessage backendStoreMessage) {

		SyncMessage resolvedRecord;
		switch (detect(inputMessage, syncStoreMessage, backendStoreMessage)) {
		case NO_CONFLICT:
			resolvedRecord = inputMessage;
			break;
		case CONFLICT:
			if (backendStoreMessage != null && syncStoreMessage != null) {
				// On conflict the sync store message takes the backend data when a backend copy
				// exists, and is changed in place; with no sync store copy the backend copy is the
				// result.
				syncStoreMessage.setData(backendStoreMessage.getData());
			}
			// When both stored copies are null the result is null.
			resolvedRecord = syncStoreMessage != null ? syncStoreMessage : backendStoreMessage;
			break;
		// UNRESOLVABLE, the only other value, yields null.
		default:
			resolvedRecord = null;
			break;
		}
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_CR_RESOLVED, new Object[] { getRuleType(), resolvedRecord });

		return resolvedRecord;

	}

	public ConflictResolution getRuleType() {
		return SimpleConflictResolutions.CLIENTWINSSIMPLE;
	}

}
