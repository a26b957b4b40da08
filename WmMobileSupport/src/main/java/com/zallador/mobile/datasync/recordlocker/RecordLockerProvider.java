/*
 * Holds one process-wide RecordLocker built on an Ehcache cache named RecordLocker, which comes
 * from a named cache manager. initialize must run before getRecordLocker returns anything but
 * null, and before shutdown, which uses the manager that initialize stored.
 */
package com.zallador.mobile.datasync.recordlocker;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.DataSyncUtil;
import com.wm.app.b2b.server.cache.CacheManagerUtil;

import java.io.IOException;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * Singleton that holds the record locker and the cache manager behind it.
 */
public enum RecordLockerProvider {
	
	INSTANCE;
	
	private RecordLocker recordLocker;
	private static final String cacheName = "RecordLocker";
	public static final String CACHE_CONFIGURATION_FILE_NAME = "ZallaDor-IS-MobileSupport.xml";
	private final static String cacheManagerName = "ZallaDor.IS.MobileSupport";
	private CacheManager cManager;

	public RecordLocker getRecordLocker() {
		return recordLocker;
	}
	
	/**
	 * If the manager is not registered yet, the mobile support cache configuration is loaded and
	 * the lookup is repeated; the method returns true or throws.
	 */
	public boolean initialize() throws IOException {
		cManager = CacheManagerUtil.getCacheManager(cacheManagerName);
		if (cManager == null) {
			DataSyncUtil.initMobileSupportCacheConfiguration();
		}
		//pick it again from the cache configuration file
		cManager = CacheManagerUtil.getCacheManager(cacheManagerName);
		Ehcache cache = cManager.getCache(cacheName);
		this.recordLocker = new RecordLocker(cache);
		IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_RECORD_LOCKER_INITIALIZED);
		
		return true;
	}
	
	public void shutdown() {
		// This shuts down the whole cache manager, not only the record locker cache.
		cManager.shutdown();
		IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_RECORD_LOCKER_UNINITIALIZED);
	}
}
