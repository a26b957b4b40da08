/*
 * Server-wins conflict rule for components that keep business data. detect cascades stability,
 * strict action and VersionFilterAllowFresh, stopping at the first result other than NO_CONFLICT;
 * stability compares sync store and backend copies, the other two the device and sync store
 * messages. resolve persists the device message when there is no conflict, the sync store message
 * on conflict, and null when unresolvable.
 */
package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.ConflictResolution;
import com.zallador.mobile.datasync.msc.StandardConflictResolutions;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * @exclude
 */
public class ServerWins extends ConflictResolver {

	public ConflictLocation detect(SyncMessage inputMessage, SyncMessage syncStoreMessage, SyncMessage backendStoreMessage) {
		ConflictLocation location = null;

		IFilter stabilityFilter = new StabilityFilter();
		IFilter strictActionFilter = new StrictActionFilter();
		// VersionFilterAllowFresh is the only filter that differs from ClientWins, which uses
		// VersionFilterAllowAll.
		IFilter versionFilter = new VersionFilterAllowFresh();

		location = stabilityFilter.filter(syncStoreMessage, backendStoreMessage);

		if (location == ConflictLocation.NO_CONFLICT) {

			location = strictActionFilter.filter(inputMessage, syncStoreMessage);
			if (location == ConflictLocation.NO_CONFLICT) {
				location = versionFilter.filter(inputMessage, syncStoreMessage);
			}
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
			// On conflict the sync store record stands and the device message is not returned.
			resolvedRecord = syncStoreMessage;
			break;
		default:
			resolvedRecord = null;
			break;
		}
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_CR_RESOLVED, new Object[] { getRuleType(), resolvedRecord });

		return resolvedRecord;

	}

	public ConflictResolution getRuleType() {
		return StandardConflictResolutions.SERVERWINS;
	}

}
