/*
 * Client-wins conflict rule for sync components that keep business data. detect runs three filters
 * in turn and stops at the first result other than NO_CONFLICT: backend stability first, then
 * strict action and a version check on the device message against the sync store copy. resolve
 * maps that result to the record to persist.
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
public class ClientWins extends ConflictResolver {

	public ConflictLocation detect(SyncMessage inputMessage, SyncMessage syncStoreMessage, SyncMessage backendStoreMessage) {
		IFilter stabilityFilter = new StabilityFilter();
		IFilter strictActionFilter = new StrictActionFilter();
		IFilter versionFilter = new VersionFilterAllowAll();

		ConflictLocation location;
		// Stability compares the sync store and backend copies; only when they agree is the device
		// message checked at all.
		location = stabilityFilter.filter(syncStoreMessage, backendStoreMessage);
		if (location == ConflictLocation.NO_CONFLICT) {

			location = strictActionFilter.filter(inputMessage, syncStoreMessage);

			if (location == ConflictLocation.NO_CONFLICT) {

				// VersionFilterAllowAll is the one step that differs from ServerWins, which uses
				// VersionFilterAllowFresh here.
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
			// Record does not have any conflict and persists the input message
			// to Sync Store.
			resolvedRecord = inputMessage;
			break;
		case CONFLICT:
			// On conflict the Sync Store message is kept.
			resolvedRecord = syncStoreMessage;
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
		return StandardConflictResolutions.CLIENTWINS;
	}

}
