package com.zallador.mobile.datasync.recordlocker;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;

import net.sf.ehcache.Ehcache;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * Serializes work on one record by taking an Ehcache write lock keyed on the message's string
 * form.
 */
public class RecordLocker {
	private Ehcache cache;
	private static final long defaultLockTimeOut = 45000; // default 45 seconds
	private long lockTimeOut;

	RecordLocker(Ehcache cache) {      
		this.cache = cache;
		this.lockTimeOut = defaultLockTimeOut;
	}

	/**
	 * 
	 * @param msg
	 */
	public void lock(SyncMessage msg) throws Exception {
		String key = msg.toString();
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_RECORD_LOCKER_WAITING_TO_LOCK, new Object[] { Long.valueOf(Thread.currentThread().getId()), msg });
		// A lock not obtained within the timeout fails the call, so the caller never works on the
		// record or releases a lock that it does not hold.
		if (!cache.tryWriteLockOnKey(key, lockTimeOut)) {
			throw new Exception("Timed out waiting for the record lock on " + key);
		}
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_RECORD_LOCKER_LOCKED, new Object[] { Long.valueOf(Thread.currentThread().getId()), msg });
	}

	/**
	 * 
	 * @param msg
	 */
	public void unlock(SyncMessage msg) throws Exception {
		String key = msg.toString();
		cache.releaseWriteLockOnKey(key);
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_RECORD_LOCKER_UNLOCKED, new Object[] { Long.valueOf(Thread.currentThread().getId()), msg });
	}
	
	/**
	 * Uses the same toString key as lock, so two messages with equal string forms share one lock.
	 */
	public boolean isLockedByMe(SyncMessage msg) {
		String key = msg.toString();
		return cache.isWriteLockedByCurrentThread(key);
	}
}//end RecordLocker
