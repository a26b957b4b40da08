package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.ConflictResolution;

/**
 * Abstract class defining common functions of a conflict resolver object These
 * objects are instantiated in the rule manager to check for conflict
 * 
 * 
 */
public abstract class ConflictResolver {

	/**
	 * UNRESOLVABLE means no message can be chosen; resolvers then return null.
	 */
	public enum ConflictLocation {

		NO_CONFLICT, CONFLICT, UNRESOLVABLE
	}

	/**
	 * This function detects conflict through filter cascading. Cascade filters
	 * are determined by the conflict resolver.
	 * 
	 * @param inputMessage
	 *            SyncMessage - The message received from the Mobile Device
	 * @param syncStoreMessage
	 *            SyncMessage - The message retrieved from the SyncStore
	 * @param backendStoreMessage
	 *            SyncMessage - The message retrieved from the BackendStore
	 * @return ConflictLocation - The location where the conflict resides
	 */
	public abstract ConflictLocation detect(SyncMessage inputMessage, SyncMessage syncStoreMessage, SyncMessage backendStoreMessage);

	/**
	 * This function determines the correct message to persist given any
	 * combination of records
	 * 
	 * @param inputMessage
	 *            SyncMessage - The message received from the Mobile Device
	 * @param syncStoreMessage
	 *            SyncMessage - The message retrieved from the SyncStore
	 * @param backendStoreMessage
	 *            SyncMessage - The message retrieved from the BackendStore
	 * @return resolvedRecord SyncMessage - The message to persist
	 */
	public abstract SyncMessage resolve(SyncMessage inputMessage, SyncMessage syncStoreMessage, SyncMessage backendStoreMessage);

	/**
	 * Key under which RuleManager registers this resolver; it must be unique across resolvers.
	 */
	public abstract ConflictResolution getRuleType();

}
