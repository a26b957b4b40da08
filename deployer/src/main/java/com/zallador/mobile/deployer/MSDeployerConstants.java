/*
 * Holds the names that both mobile deployers share: implementation types, config files, output
 * folders, IData keys, and the service interfaces and add services that they call.
 */
package com.zallador.mobile.deployer;

public class MSDeployerConstants {

	public static final String IMPL_TYPE_MSC = "MSCConfigSetting";
	public static final String IMPL_TYPE_MOBILE_APP = "mobileAppSetting";
	public static final String MSC_CONFIG_FILE = "mobileSyncComponents.cnf";
	public static final String MOBILEAPP_CONFIG_FILE = "mobileApp.cnf";
	/**
	 * Both deployers use this prefix when they form runtime component names.
	 */
	public static final String MSC_NAME_PREFIX = "Msc";
	public static final String MOBILE_APP_NAME_PREFIX = "Msc";
	public static final String FOLDER_NAME_MSC = "mobileSyncComponents";
	public static final String FOLDER_NAME_MOBILE_APP = "mobileApp";
	public static final String PRODUCT_NAME = "WmMobileSupport";

	public static final String COMPONENT_NAME = "MSCConfig";
	public static final String COMPONENT_NAME_APP = "MobileAppConfig";

	/**
	 * Key of the entry array inside stored MSC data; it has the same text as FOLDER_NAME_MSC but
	 * serves a different role.
	 */
	public static final String MOBILE_SYNC_COMPONENT = "mobileSyncComponents";
	public static final String MOBILE_APPS = "mobileApps";

	/**
	 * In an app entry this key first holds entries carrying mscAlias, and is then overwritten with
	 * their joined aliases.
	 */
	public static final String MSC = "mscs";
	public static final String MSCALIAS = "mscAlias";

	public static final String MSCINTERFACE = "wm.mobile.datasync.msc";
	public static final String MSC_ADD_SERVICE = "addMobileSyncComponent";

	public static final String MESSAGE = "message";
	public static final String STATUS = "status";
	/** The status value with which the add services answer a failure. */
	public static final String FAIL = "fail";

	public static final String APPINTERFACE = "wm.mobile.datasync.appimpl";
	public static final String APP_ADD_SERVICE = "addMobileApp";

}
