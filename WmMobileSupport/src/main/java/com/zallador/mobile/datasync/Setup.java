/*
 * Starts and stops the mobile data sync component, using one static flag to track whether startup
 * has run.
 */
package com.zallador.mobile.datasync;

import com.zallador.mobile.datasync.msc.MobileSupportManager;
import com.zallador.mobile.datasync.recordlocker.RecordLockerProvider;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * This class takes care of setting up the Mobile data synchronization component.
 */
public final class Setup {

    private static boolean initialized;

    /**
     * MobileSupportManager is initialized once until shutdown; if it throws, the flag stays false
     * and the next call tries again.
     */
    public static void init() throws Exception{

        if (!initialized) {
            MobileSupportManager.initialize();
        }
        initialized = true;
        IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_SETUP_INIT_COMPLETE);
    }

    /**
     * Shuts down the record locker provider and clears the flag so a later init runs full
     * initialization again.
     */
    public static void shutdown() {
        RecordLockerProvider.INSTANCE.shutdown();
        initialized = false;
        IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_SETUP_SHUTDOWN_COMPLETE);
    }

}
