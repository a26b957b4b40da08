/*
 * Sets server access groups for the mobile data sync logging init service and its folder, then
 * registers the module's logging component with the journal logger. The access setup runs once,
 * when the class is first loaded, so it is done before init can execute.
 */
package wm.mobile.datasync.logging;

import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.IOException;

public class LoggingConfig
{
	
	public static final String FACILITY_PROPERTY_FILE_NAME 
        = "wm.mobile.datasync.logging.init.MobileDataSyncFacilitiesBundle";
	
	/**
	 * Static initializer: it runs once, on first use of the class such as the init call. It
	 * applies the same group settings to both the service name and its folder name.
	 */
	static 
	{
		String internalGroup = "WmPrivate";
	    String svcName = "wm.mobile.datasync.logging:init";
        String folderName = "wm.mobile.datasync.logging";

	    setAcls(internalGroup, svcName);
	    setAcls(internalGroup, folderName);
	}
	
	/**
	 * Sets all acls for package
	 * @param internalGroup
	 * @param name
	 */
	private static void setAcls(String internalGroup, String name) 
	{
		// Each group assignment is written to its own file under the server config directory right
		// after it is set. Browse, read and write all go to the WmPrivate group, and the ACL group
		// is Internal.
		try 
		{
			//AclGroup
			ACLManager.setAclGroup(name, "Internal");

			File aclmapfile = new File(Server.getConfDir(), "aclmap_sm.cnf");
			ACLManager.saveAclMap(aclmapfile);
			ACLManager.setBrowseAclGroup(name, internalGroup);

			File aclbrowsefile = new File(Server.getConfDir(), "acllist.cnf");
			ACLManager.saveBrowseAcl(aclbrowsefile);

			ACLManager.setReadAclGroup(name, internalGroup);
			File aclreadfile = new File(Server.getConfDir(), "aclread.cnf");
			ACLManager.saveReadAcl(aclreadfile);

			ACLManager.setWriteAclGroup(name, internalGroup);
			File aclwritefile = new File(Server.getConfDir(), "aclwrite.cnf");
			ACLManager.saveWriteAcl(aclwritefile);

		} 
		catch (IOException ioE) {
		}
	}

	/**
	 * Registers the logging component and its facilities bundle
	 * with the journal logger.
	 * @param pipeline
	 * @throws ServiceException
	 */
	public static final void init(IData pipeline) throws ServiceException
	{
    	// Registers component ID "MS" under the name WmMobileSupport with the same facilities
    	// bundle name that MSLoggingResources declares.
    	JournalLogger.registerComponent(
    		MSLoggingResources.getComponentID(),
    		"WmMobileSupport",
    		FACILITY_PROPERTY_FILE_NAME
    	);
	}
}
