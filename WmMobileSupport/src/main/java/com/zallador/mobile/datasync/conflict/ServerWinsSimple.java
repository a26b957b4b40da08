/*
 * Server-wins rule for components that keep no business data: detect skips stability and runs
 * strict action, then VersionFilterAllowFresh, on the device and sync store messages, logging but
 * not checking the backend message. resolve returns the device message without conflict and null
 * when unresolvable. On conflict it may write backend data into the sync store message it was
 * given, so callers see that object changed.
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
public class ServerWinsSimple extends ConflictResolver {

	public ConflictLocation detect(SyncMessage inputMessage, SyncMessage syncStoreMessage, SyncMessage backendStoreMessage) {
		ConflictLocation location;

		IFilter strictActionFilter = new StrictActionFilter();
		IFilter versionFilter = new VersionFilterAllowFresh();

		location = strictActionFilter.filter(inputMessage, syncStoreMessage);
		// The version check runs only when the action check reports no conflict.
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
				// The backend data replaces the sync store data in place when a backend copy
				// exists; with no sync store copy the backend copy is the result.
				syncStoreMessage.setData(backendStoreMessage.getData());
			}
			// With both stored copies null the result is null.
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
		return SimpleConflictResolutions.SERVERWINSSIMPLE;
	}
}
