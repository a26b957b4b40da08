package wm.mobile.datasync;

import com.zallador.mobile.datasync.app.MobileAppManager;
import com.zallador.util.IDataMap;
import com.webmethods.sc.LocalizedMessage;
import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;
import wm.mobile.datasync.logging.MSLoggingResources;

/**
 * Mobile app micro-infrastructure for webMethods Mobile Data Sync SDK
 * Provides the functionalities to manage (add, get, update and remove) Mobile Apps.
 */

public class appimpl {
    
    /**
     * Add a new Mobile App to webMethods Mobile.
     * 
     * @param pipeline
     *            Input/Output: 
     *                Document {@link com.zallador.mobile.datasync.app.MobileApp com.zallador.mobile.datasync.app.MobileApp}.
     * 
     * @throws ServiceException
     */
    public static final void addMobileApp (IData pipeline) throws
	    ServiceException
    {
	// The map is built before the try block so the catch block can still log appName and
	// appVersion when the manager call fails.
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Add a new Mobile App
	    MobileAppManager.getInstance().addMobileApp(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.001", new Object[] { map.getAsString("appName"), 
		    			      map.getAsString("appVersion") });
	    
	    // formatOutput destroys the cursor it receives, so every call is given a fresh cursor from
	    // the pipeline.
	    formatOutput(pipeline.getCursor(), "success", getMessage("0701.001", 
		    				    map.getAsString("appName"), 
		    				    map.getAsString("appVersion")
		    				    ));
	} catch (Exception e) {
	    IMobileDataSyncLogger.coreLogger.error("0701.034", new Object[] { 
		    				   map.getAsString("appName"), 
		    				   map.getAsString("appVersion"), e });
	    // Failures are not rethrown. Callers learn of them only through status "fail" and a
	    // message holding e.toString().
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
	
    }
    
    /**
     * Fetch the details of a specified Mobile App from webMethods Mobile.
     * 
     * @param pipeline
     *            Input/Output: 
     *                	Input fields: appName and appVersion.
     *                  Output field: Document {@link com.zallador.mobile.datasync.app.MobileApp com.zallador.mobile.datasync.app.MobileApp}.
     * 
     * @throws ServiceException
     */
    public static final void getMobileApp (IData pipeline) throws
	    ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    IData mobileApp = MobileAppManager.getInstance().getMobileApp(pipeline);
	    // On success the app's fields are merged into the pipeline, and no status or message is
	    // written.
	    IDataUtil.merge(mobileApp,	pipeline); 
	    
       } catch (Exception e)
       {
	    IMobileDataSyncLogger.coreLogger.error("0701.036", new Object[] { 
		    				   map.getAsString("appName"), 
		    				   map.getAsString("appVersion"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /**
     *Fetch details of all Mobile Apps from webMethods Mobile.
     * 
     * @param pipeline
     *            Input/Output: 
     *                  Output field: List of {@link com.zallador.mobile.datasync.app.MobileApp com.zallador.mobile.datasync.app.MobileApp}.
     * 
     * @throws ServiceException
     */
    public static final void getAllMobileApps (IData pipeline) throws
	    ServiceException
    {
	try 
	{
	    IData[] allMobileSyncCompDetails = MobileAppManager.getInstance().getAllApps();
	    IDataCursor cursor = pipeline.getCursor();
	    // The list goes under mobileAppsList. Like getMobileApp, success sets no status or
	    // message.
	    IDataUtil.put(cursor, "mobileAppsList", allMobileSyncCompDetails);
	    cursor.destroy();
	} 
	catch (Exception e)
	{
	    IMobileDataSyncLogger.coreLogger.error("0701.037", new Object[] { e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    /**
     * Remove a specified Mobile App from webMethods Mobile.
     * 
     * @param pipeline
     *            Input/Output:
     *                Document {@link com.zallador.mobile.datasync.app.MobileApp com.zallador.mobile.datasync.app.MobileApp}.
     *                
     * 
     * @throws ServiceException
     */
    public static final void removeMobileApp (IData pipeline) throws
	    ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Removes a Mobile App
	    MobileAppManager.getInstance().removeMobileApp(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.011", new Object[] { 
				      map.getAsString("appName"), 
				      map.getAsString("appVersion") });
	    formatOutput(pipeline.getCursor(), "success", getMessage("0701.011", 
		    				    map.getAsString("appName"), 
		    				    map.getAsString("appVersion")
		    				    ));
	} catch (Exception e) 
	{
	    IMobileDataSyncLogger.coreLogger.error("0701.038", new Object[] { 
					   map.getAsString("appName"), 
					   map.getAsString("appVersion"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
	
    }
    
    
    /**
     *Update a specified Mobile App.
     * 
     * @param pipeline
     *            Input/Output:
     *                Document {@link com.zallador.mobile.datasync.app.MobileApp com.zallador.mobile.datasync.app.MobileApp}.
     *                
     * 
     * @throws ServiceException
     */
    public static final void updateMobileApp (IData pipeline) throws
	    ServiceException
    {
	IDataMap map =  new IDataMap(pipeline);
	
	try {
	    // Updates a Mobile App
	    MobileAppManager.getInstance().updateMobileApp(pipeline);
	    IMobileDataSyncLogger.coreLogger.info("0701.040", new Object[] { 
		    				   map.getAsString("appName"), 
		    				   map.getAsString("appVersion") });
	    
	    formatOutput(pipeline.getCursor(), "success", getMessage("0701.040", 
		    				    map.getAsString("appName"), 
		    				    map.getAsString("appVersion")
		    				    ));
	} catch (Exception e) {
	    IMobileDataSyncLogger.coreLogger.error("0701.035", new Object[] { 
		    			           map.getAsString("appName"), 
		    			           map.getAsString("appVersion"), e });
	    formatOutput(pipeline.getCursor(), "fail", e.toString());
	}
    }
    
    
    /**
     * This writes message and then status, then destroys the given cursor. Callers must pass a
     * cursor they will not use again.
     */
    private static void formatOutput(IDataCursor cursor, String status, String message) {
	IDataUtil.put(cursor, "message", message );
	IDataUtil.put(cursor, "status", status);
	cursor.destroy();
    }
    
	/**
	 * The same code is used for the log entry and the returned text, so both read from one
	 * resource. The text is localized to the core bundle's locale, not the caller's.
	 */
	private static String getMessage(String code, Object... args) {
		LocalizedMessage msg = IMobileDataSyncLogger.CORE_LOG_RES.newMessage(
				code, args);
		return msg.getMessage(BundleUtil.getBundle(
				MSLoggingResources.getBundleName(MSLoggingResources.LoggingFacility.CORE))
				.getLocale());
	}
    
}
