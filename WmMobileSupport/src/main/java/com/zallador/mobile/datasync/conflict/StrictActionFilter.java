package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.conflict.ConflictResolver.ConflictLocation;
import com.zallador.mobile.datasync.store.Action;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * This StrictActionFilter interprets the user desired action along with syncstore action
 * and resolves the actual conflict, for eg. a client updating or deleting a row that the
 * sync store does not hold, or updating a row that the sync store marks as deleted, is a conflict.
 */

public class StrictActionFilter implements IFilter {

	@Override
	public ConflictLocation filter(SyncMessage inputMessage, SyncMessage syncStoreMessage) {

		// Stays null only if both messages are non-null but the inner switch meets an action other
		// than CREATE, UPDATE or DELETE; the caller then receives null.
		ConflictLocation location = null;

		if (null == inputMessage) {
			location = ConflictLocation.UNRESOLVABLE;
		}

		if (null != inputMessage && null == syncStoreMessage) {

			Action requestedAction = inputMessage.getChangeType();

			// A null change type throws NullPointerException here, since switching on a null enum
			// dereferences it.
			switch (requestedAction) {
			case CREATE:
				location = ConflictLocation.NO_CONFLICT;
				break;
			case UPDATE:
				location = ConflictLocation.CONFLICT;
				break;
			case DELETE:
				location = ConflictLocation.CONFLICT;
				break;
			default:
				location = ConflictLocation.UNRESOLVABLE;
			}

		}

		if (null != inputMessage && null != syncStoreMessage) {

			// Equality is decided by SyncMessage.equals; two messages that are not equal are
			// treated as unrelated rows and come out UNRESOLVABLE.
			if (inputMessage.equals(syncStoreMessage)) {

				Action requestAction = null;
				Action lastChangeTypeAvailable = null;
				requestAction = inputMessage.getChangeType();
				// The null check always passes here because this branch already requires a
				// non-null store message.
				lastChangeTypeAvailable = (null != syncStoreMessage) ? syncStoreMessage.getChangeType() : null;

				switch (requestAction) {
				// Re-creating a row is accepted only when the store marks it deleted; creating
				// over a live row is a conflict.
				case CREATE:
					location = lastChangeTypeAvailable.equals(Action.DELETE) ? ConflictLocation.NO_CONFLICT
							: ConflictLocation.CONFLICT;
					break;
				// An update or delete on a row the store marks deleted is a conflict; on a live
				// row it goes through.
				case UPDATE:
					location = lastChangeTypeAvailable.equals(Action.DELETE) ? ConflictLocation.CONFLICT
							: ConflictLocation.NO_CONFLICT;
					break;
				case DELETE:
					location = lastChangeTypeAvailable.equals(Action.DELETE) ? ConflictLocation.CONFLICT
							: ConflictLocation.NO_CONFLICT;
					break;
				}

			} else {
				location = ConflictLocation.UNRESOLVABLE;
			}

		}

		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_FILTERED, new Object[] { getClass().toString(), inputMessage,
				syncStoreMessage, location });

		return location;
	}

}
