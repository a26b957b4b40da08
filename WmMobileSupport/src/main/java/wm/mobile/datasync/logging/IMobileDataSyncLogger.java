/*
 * Shared constants giving callers the CORE facility's resources and journal logger, created once
 * when the interface initializes.
 */
package wm.mobile.datasync.logging;

import com.webmethods.sc.logging.log4j2.logger.WmJournalLogger;

public interface IMobileDataSyncLogger
{
	
    public static final MSLoggingResources CORE_LOG_RES = new MSLoggingResources(MSLoggingResources.LoggingFacility.CORE);
    public static final WmJournalLogger coreLogger = CORE_LOG_RES.logger();

}
