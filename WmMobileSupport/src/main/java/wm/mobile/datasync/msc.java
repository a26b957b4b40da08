package wm.mobile.datasync;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.msc.MobileSupportManager;
import com.zallador.util.IDataMap;
import com.webmethods.sc.LocalizedMessage;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;
import wm.mobile.datasync.logging.MSLoggingResources;

/**
 * API for the Mobile Support in Mobile Data Sync
 * 
 * 
 */
public final class msc {
    
    
    /*
     * Add a new Mobile Sync Component with the specified attribues to the
     *  Mobile Sync Component Store.
     *  
     * @param 1. Input params as specified in {@link com.zallador.mobile.datasync.msc.MobileSyncComponent com.zallador.mobile.datasync.msc.MobileSyncComponent}
     * 
     * @Output {Status and Message}.
     */
    
    public static final void addMobileSyncComponent (IData pipeline) throws ServiceException
    {
	// Built before the try block so the catch block can log mscAlias even when the manager call
	// fails.
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Creates a Mobile Sync Component.
	    MobileSupportManager.getInstance().addMobileSyncComponent(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.017", new Object[] { map.getAsString("mscAlias") });
	    formatOutput(pipeline.getCursor(),"success", getMessage("0701.017", map.getAsString("mscAlias")));
	} catch (Exception e) {
	    IMobileDataSyncLogger.coreLogger.error("0701.022", new Object[] { map.getAsString("mscAlias"), e });
	    // Errors are reported through status and message only. The service itself does not throw.
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /*
     * Fetch the details of a specified Mobile Sync Component from the Mobile Sync 
     * Component Store.
     * 
     * @param 1. Input params as specified in {@link com.zallador.mobile.datasync.msc.MobileSyncComponent com.zallador.mobile.datasync.msc.MobileSyncComponent}
     * 
     * @Ouput 1. Details of the Mobile Sync Component 
     * 
     */
    
    public static final void getMobileSyncComponent (IData pipeline) throws ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    IData mobileSyncComponent = MobileSupportManager.getInstance().getMobileSyncComponent(pipeline);
	    // The component's fields are added to the pipeline on success, and no status or message is
	    // set.
	    IDataUtil.append(mobileSyncComponent, pipeline); 
	    
        } catch (Exception e) {
	    IMobileDataSyncLogger.coreLogger.error("0701.028", new Object[] { map.getAsString("mscAlias"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /*
     * Fetch the details of all Mobile Sync Components from the Mobile Sync Component Store of all the Mobile Sync Components.
     * 
     * @Output List of Mobile Sync Component records
     * 
     */
    
    public static final void getAllMobileSyncComponents (IData pipeline) throws ServiceException
    {
	try 
	{
	    IData[] allMscs = MobileSupportManager.getInstance().getAllMobileSyncComponents();
	    IDataCursor cursor = pipeline.getCursor();
	    // The result goes under mobileSyncComponents. Success writes no status or message.
	    IDataUtil.put(cursor, "mobileSyncComponents", allMscs);
	    cursor.destroy();
	} 
	catch (Exception e)
	{
	    // This error is logged with the exception alone, with no argument array, unlike the other
	    // failures here.
	    IMobileDataSyncLogger.coreLogger.error("0701.027",
		    				   e);
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /*
     * Removes a Mobile Sync Component from the Mobile Sync Component Store.
     *    
     * @param 1. mscAlias - Alias name of the Mobile Sync Component to remove
     * 
     * @Output {Status and Message}.
     * 
     */
    
    public static final void removeMobileSyncComponent (IData pipeline) throws ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Removes a Mobile Sync Component.
	    MobileSupportManager.getInstance().removeMobileSyncComponent(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.018", new Object[] { map.getAsString("mscAlias") });
	    formatOutput(pipeline.getCursor(),"success", getMessage("0701.018", map.getAsString("mscAlias")));
	} catch (Exception e) {
	    IMobileDataSyncLogger.coreLogger.error("0701.023", new Object[] { map.getAsString("mscAlias"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /*
     * update a Mobile Sync Component with the specified attributes.
     * 
     * @param 1. Input params as specified in {@link com.zallador.mobile.datasync.msc.MobileSyncComponent com.zallador.mobile.datasync.msc.MobileSyncComponent}
     * 
     * @Output {Status and Message}.
     * 
     */
    
    public static final void updateMobileSyncComponent (IData pipeline) throws ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Updates a Mobile Sync Component.
	    MobileSupportManager.getInstance().updateMobileSyncComponent(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.019", new Object[] { map.getAsString("mscAlias") });
	    formatOutput(pipeline.getCursor(),"success", getMessage("0701.019", map.getAsString("mscAlias")));
	} catch (Exception e) {
	    IMobileDataSyncLogger.coreLogger.error("0701.024", new Object[] { map.getAsString("mscAlias"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /*
     * Enables a Mobile Sync Component.
     * 
     * @param 1. Input params as specified in {@link com.zallador.mobile.datasync.msc.MobileSyncComponent com.zallador.mobile.datasync.msc.MobileSyncComponent}
     * 
     * @Output {Status and Message}.
     */
    
    public static final void enableMobileSyncComponent (IData pipeline) throws ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Enables a Mobile Sync Component.
	    MobileSupportManager.getInstance().enableMobileSyncComponent(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.020", new Object[] { map.getAsString("mscAlias") });
	    formatOutput(pipeline.getCursor(),"success", getMessage("0701.020", map.getAsString("mscAlias")));
	} catch (Exception e) {
	    IMobileDataSyncLogger.coreLogger.error("0701.025", new Object[] { map.getAsString("mscAlias"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /*
     * Disables a Mobile Sync Component.
     * 
     * @param 1. Input params as specified in {@link com.zallador.mobile.datasync.msc.MobileSyncComponent com.zallador.mobile.datasync.msc.MobileSyncComponent}
     * 
     * @Output {Status and Message}.
     */
    
    public static final void disableMobileSyncComponent (IData pipeline) throws ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Disable a Mobile Sync Component.
	    MobileSupportManager.getInstance().disableMobileSyncComponent(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.021", new Object[] { map.getAsString("mscAlias") });
	    formatOutput(pipeline.getCursor(),"success", getMessage("0701.021", map.getAsString("mscAlias")));
	} catch (Exception e) {
	    // Unlike its neighbours, this error code comes from DataSyncConstants rather than a
	    // literal.
	    IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.DISABLE_ERROR, new Object[] { map.getAsString("mscAlias"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    
    /*
     * Suspends a Mobile Sync Component.
     * 
     * @param 1. Input params as specified in {@link com.zallador.mobile.datasync.msc.MobileSyncComponent com.zallador.mobile.datasync.msc.MobileSyncComponent}
     * 
     * @Output {Status and Message}.
     */
    
    public static final void suspendMobileSyncComponent (IData pipeline) throws ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Suspends a Mobile Sync Component.
	    MobileSupportManager.getInstance().suspendMobileSyncComponent(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.013", new Object[] { map.getAsString("mscAlias") });
	    formatOutput(pipeline.getCursor(),"success", getMessage("0701.013", map.getAsString("mscAlias")));
	   
	} catch (Exception e) {
	    // Code 0701.012 is also the one DocTypeValidation raises for a non-conforming row. Editing
	    // its resource text changes both messages.
	    IMobileDataSyncLogger.coreLogger.error("0701.012", new Object[] { map.getAsString("mscAlias"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    
    /*
     * Returns all available conflict resolution types.
     * 
     * @param 1. Input params as specified in {@link com.zallador.mobile.datasync.msc.MobileSyncComponent com.zallador.mobile.datasync.msc.MobileSyncComponent}
     * 
     * @Output List of conflict resolution types; status and message on failure.
     */
    
    public static final void getConflictResolutionTypes (IData pipeline) throws ServiceException
    {
	
	try  
	{
	    // The map is created only after the lookup succeeds. On success only
	    // ConflictResolutionTypes is added to the pipeline.
	    IData[] conflictTypes = MobileSupportManager.getInstance().getConflictResolutionTypes(pipeline);
	    IDataMap map =  new IDataMap(pipeline);
	    map.put("ConflictResolutionTypes", conflictTypes);
	} 
	catch (Exception e) 
	{
	    // Only the exception text is logged here, not the exception itself.
	    IMobileDataSyncLogger.coreLogger.error("0701.008", new Object[] { e.toString() });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /**
     * This destroys the cursor it is given, so each caller passes a new one.
     */
    private static void formatOutput(IDataCursor cursor, String status, String message) {    
    	IDataUtil.put(cursor, "message", message );
    	IDataUtil.put(cursor, "status", status);
    	cursor.destroy();
    }
    
	/**
	 * This takes exactly one argument, so every message built here can carry only mscAlias.
	 */
	private static String getMessage(String code, String args) {
		LocalizedMessage msg = IMobileDataSyncLogger.CORE_LOG_RES.newMessage(
				code, new Object[] { args });
		return msg.getMessage(BundleUtil.getBundle(
				MSLoggingResources.getBundleName(MSLoggingResources.LoggingFacility.CORE))
				.getLocale());
	}

}
