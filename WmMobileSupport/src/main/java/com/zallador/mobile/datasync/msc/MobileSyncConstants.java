/*
 * Shared string names for mobile sync component and mobile app configuration: XML keys, config
 * file names, the two service specification names, state words and the special-character list
 * shown in alias error messages.
 */
package com.zallador.mobile.datasync.msc;

public interface MobileSyncConstants {

    // Integration Server Mobile Sync Component XML keys.
    public static final String MSC_ALIAS = "mscAlias";
    public static final String DOWNLOAD_SERVICE = "downloadService";
    public static final String UPLOAD_SERVICE = "uploadService";
    public static final String DOC_TYPE = "docType";
    public static final String CONFLICT_RULE = "conflictRule";
    public static final String ROW_IDENTIFIERS = "rowIdentifiers";
    public static final String FILTER = "filter";
    public static final String IS_ENABLED = "isEnabled";
    public static final String MSC_STATE = "mscState";
    public static final String STORE_BUSINESS_DATA = "storeBusinessData";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String MOBILE_SYNC_COMPONENTS = "mobileSyncComponents";
    public static final String MOBILE_SYNC_COMP_CONFIG_FILE = "mobileSyncComponents.cnf";

    //Service specs.
    public static final String UPLOAD_SPEC = "wm.mobile.datasync.specs:uploadSpec";
    public static final String DOWNLOAD_SPEC = "wm.mobile.datasync.specs:downloadSpec";

    /**
     * This is the readable form of the alias regex in validateMscAlias, and the two must list the
     * same characters; adding '@' to one needs it in the other.
     */
    public static final String SPECIAL_CHAR_LIST = "(blank space) ? ~ ` ! # $ % ^ & * ( ) - + = { } | [ ] \\ : \" ; ' < > , /";

    public static final String APP_NAME = "appName";
    public static final String APP_VERSION = "appVersion";
    public static final String MSCS = "mscs";
    public static final String MOBILE_APPS = "mobileApps";
    public static final String MOBILE_APP_CONFIG_FILE = "mobileApp.cnf";
    public static final String MOBILE_SUPPORT_PKG = "WmMobileSupport";
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    public static final String ON = "on";
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
    public static final String SUSPENDED = "suspended";
}
