/*
 * Callers pass either sync store and backend copies or device and sync store messages, whatever
 * the parameter names say.
 */
package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.conflict.ConflictResolver.ConflictLocation;

/**
 * @exclude
 */
public interface IFilter {

	public ConflictLocation filter(SyncMessage syncStoreMessage, SyncMessage backendStoreMessage);
}
