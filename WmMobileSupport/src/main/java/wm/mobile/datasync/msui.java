package wm.mobile.datasync;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataUtil;

import wm.mobile.datasync.logging.MSLoggingResources;

/**
 * Home Page Tile.
 * Generates the URL for the Home Page Tile with the solution name-Mobile Support
 * 
 */
public final class msui {

    static final msui _instance = new msui();

    
    static msui _newInstance() { return new msui(); }

    
    static  msui _cast(Object o) { return (msui)o; }

    
    /*
     * Generates a URL for the Home Page Tile and sets the solution name,url and target adaptor params.
     * 
     * @param 1. Input params as specified in {@link com.wm.data.IData com.wm.data.IData}
     * 
     * @Output solution name, url, target window details.
     */
    
    public static final void msSolutionMenu (IData pipeline)
	    throws ServiceException 
    {
	// The tile label is read from the core resource bundle under UI_MOBILESUPPORT, so it follows
	// that bundle's text.
	String solutionName =  BundleUtil.getBundle(MSLoggingResources.getBundleName(MSLoggingResources.LoggingFacility.CORE)).getString(DataSyncConstants.UI_MOBILESUPPORT);
	IDataUtil.put( pipeline.getCursor(), "text", solutionName);
	// The URL is the fixed package path, and target names the frame the page opens in.
	IDataUtil.put( pipeline.getCursor(), "url", "/WmMobileSupport");
	IDataUtil.put( pipeline.getCursor(), "target", "rightSide");
    }
}
