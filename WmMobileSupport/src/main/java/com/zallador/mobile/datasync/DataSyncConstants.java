/*
 * Holds the string constants shared by the mobile data sync code: the keys of each row entry in
 * sync IData documents, the delimiters used to build and split row UIDs, and "0701.nnn" message
 * codes. Each message code is passed as the first argument of an IMobileDataSyncLogger.coreLogger
 * call, followed by an Object[] of parameters. DataSyncUtil reads the row keys and delimiters
 * directly.
 */
package com.zallador.mobile.datasync;

/**
 * Every field of an interface is implicitly public, static and final, so the explicit modifiers
 * add nothing. The shown callers qualify each name with DataSyncConstants rather than implementing
 * the interface.
 */
public interface DataSyncConstants {

	// Pipeline key constants
	public static final String MDATAROW = "mDataRow";
	public static final String UID = "uid";
	public static final String ROW_STATUS = "rowStatus";
	public static final String ACTION_ID = "actionId";
	/**
	 * This value is hyphenated and capitalised, unlike the camel-case keys around it, so any
	 * lookup must use this exact spelling.
	 */
	public static final String DEVICE_ID = "Mobile-Device-Id";
	public static final String FETCHALL = "fetchAll";
	public static final String FETCHALL_YES = "yes";
	public static final String FETCHALL_NO = "no";
	public static final String INPUTARGS = "inputArgs";
	public static final String OUTPUTSYNCDATA = "outputSyncData";
	public static final String INPUTSYNCDATA = "inputSyncData";

	/**
	 * Under the SimpleDateFormat letter convention this pattern gives a 17-digit timestamp from
	 * year down to milliseconds with no separators. Timestamps of equal length therefore sort as
	 * text in time order.
	 */
	public static final String DATETIME_PATTERN = "yyyyMMddHHmmssSSS";
	/**
	 * computeUID joins the values of a row's identifier fields with this delimiter, and
	 * getIDataFromUID splits them back. For identifiers "a,b" with values 7 and x, the UID is
	 * "7;;x". String.split reads the delimiter as a regular expression, so a replacement
	 * containing characters such as | or . would need quoting.
	 */
	public static final String DATA_DELIMITER = ";;";
	/**
	 * Separates the field paths in a component's row identifier list. The list is read with
	 * StringTokenizer, so an empty entry between two commas is skipped rather than yielding an
	 * empty path.
	 */
	public static final String ROW_DELIMITER = ",";
	/**
	 * FILTER_DELIMITER has the same value as ROW_DELIMITER but is a separate constant, so changing
	 * one leaves the other as it is.
	 */
	public static final String FILTER_DELIMITER = ",";

	public static final String SS_FUNCTIONAL_ALIAS = "MobileSupport";

	public static final String DELETE = "DELETE";
	/**
	 * The leading space is part of the value, so appending it directly to a word leaves one space
	 * between them.
	 */
	public static final String SIMPLE = " Simple";

	/**
	 * Message codes start here. The codes are not listed in numeric order (LOG_CR_INIT sits among
	 * lower numbers, and the filter validation codes form a separate run), so check the whole
	 * interface before reusing a number.
	 */
	public static final String DISABLE_ERROR = "0701.026";
	public static final String REFRESH_OPER_NOT_VALID = "0701.049";
	public static final String LOG_SYNCHRONIZER_START_MSG = "0701.050";
	public static final String LOG_SYNCHRONIZER_END_MSG = "0701.051";
	public static final String LOG_SYNCHRONIZER_RETRIEVE_ALL_RECORDS = "0701.052";
	public static final String LOG_SYNCHRONIZER_ERROR_RETRIEVE_ALL_RECORDS = "0701.053";
	public static final String LOG_SYNCHRONIZER_GET_UPDATES = "0701.054";
	public static final String LOG_SYNCHRONIZER_ERROR_WITH_GET_UPDATES = "0701.055";
	public static final String LOG_RECORD_PROCESSOR_START = "0701.056";
	public static final String LOG_RECORD_PROCESSOR_ERROR = "0701.057";
	public static final String LOG_RECORD_PROCESSOR_END = "0701.058";
	public static final String LOG_CR_INIT = "0701.070";
	public static final String LOG_CR_DETECTED = "0701.059";
	public static final String LOG_CR_RESOLVED = "0701.060";
	public static final String LOG_FILTER_FILTERED = "0701.061";
	public static final String LOG_FILTER_FILTERED_STABILITY_PARAM1 = "0701.062";
	public static final String LOG_FILTER_FILTERED_STABILITY_PARAM2 = "0701.063";
	public static final String LOG_FILTER_FILTERED_STABILITY_RESULT = "0701.064";
        public static final String LOG_FILTER_INVALID_DOCTYPE             = "0701.151";
        public static final String LOG_FILTER_INVALID_STRING              = "0701.152";
        public static final String LOG_FILTER_INVALID_DUPLICATES          = "0701.153";
        public static final String LOG_FILTER_SUPPLIED                    = "0701.154";
        public static final String LOG_FILTER_INVALID                     = "0701.155";
        public static final String LOG_FILTER_VALID                       = "0701.156";
        public static final String LOG_FILTER_MATCH                       = "0701.157";
        public static final String LOG_FILTER_EXCEPTION                   = "0701.158";
	public static final String LOG_RECORD_LOCKER_WAITING_TO_LOCK = "0701.065";
	public static final String LOG_RECORD_LOCKER_LOCKED = "0701.066";
	public static final String LOG_RECORD_LOCKER_UNLOCKED = "0701.067";
	public static final String LOG_RECORD_LOCKER_UNOWNED_UNLOCK = "0701.068";
	public static final String LOG_RECORD_LOCKER_INVALID_UNLOCK = "0701.069";
	public static final String GET_DATA_FOR_DELETE = "0701.071";
	public static final String OUTPUT_SYNC_DATA_NOT_PRESENT = "0701.072";

	/**
	 * DataSyncUtil logs UID_IS_NULL at info level when it drops a response row. It logs
	 * UID_COULD_NOT_BE_COMPUTED, UNIQUE_FIELDS_NOT_FOUND_IN_DATA and
	 * COULD_NOT_CONSTRUCT_JAVAWRAPPERTYPE at debug level while computing or rebuilding UIDs.
	 */
	public static final String UID_IS_NULL = "0701.081";
	public static final String UID_COULD_NOT_BE_COMPUTED = "0701.082";
	public static final String UNIQUE_FIELDS_NOT_FOUND_IN_DATA = "0701.083";
	public static final String COULD_NOT_CONSTRUCT_JAVAWRAPPERTYPE = "0701.084";
	public static final String COULD_NOT_CONSTRUCT_IDATA_FROM_UID = "0701.085";

	public static final String LOG_SETUP_INIT_COMPLETE = "0701.090";
	public static final String LOG_SETUP_SHUTDOWN_COMPLETE = "0701.091";
	public static final String LOG_SETUP_SYNC_STORE_INIT = "0701.092";
	public static final String LOG_SETUP_SYNC_STORE_ERROR = "0701.093";
	public static final String LOG_NO_SYNC_STORE = "0701.094";
	public static final String LOG_SYNCIMPL_VALIDATION_ERROR = "0701.095";
	public static final String LOG_SYNCIMPL_NO_UID = "0701.096";
	public static final String LOG_SYNCIMPLE_ERROR = "0701.097";
	public static final String LOG_REQUEST_DEVICE_ID = "0701.098";
	public static final String LOG_REFRESH_ADD = "0701.077";
	public static final String LOG_REFRESH_UPDATES = "0701.078";
	public static final String LOG_REFRESH_DELETES = "0701.079";
	public static final String LOG_REFRESH_MSC_IS_ENABLED = "0701.080";
	public static final String LOG_REFRESH_MSC_ERROR = "0701.086";
	public static final String LOG_MSC_SUSPENDED_DUE_TO_SYNC_STORE_DOWN = "0701.087";
	public static final String LOG_MSC_ENABLED_AFTER_SYNC_STORE_UP = "0701.088";

	public static final String LOG_REFRESH_QUIESCE_TO_ACTIVE = "0701.089";
	public static final String LOG_CLIENT_START = "0701.100";
	public static final String LOG_CLIENT_END = "0701.101";
	public static final String LOG_CLIENT_BEN_UPDATE = "0701.102";
	public static final String LOG_MSC_ENABLE_LOAD = "0701.073";
	public static final String LOG_MSC_ENABLE_LOAD_RECORD_COUNT = "0701.074";
	public static final String LOG_MSC_DISABLE_UNLOAD = "0701.075";
	public static final String LOG_MSC_DISABLE_UNLOAD_RECORD_COUNT = "0701.076";

	/**
	 * Each of these codes is logged with its own parameter array, so changing which values a
	 * caller passes may need the matching message text to change too.
	 */
	public static final String LOG_DBSYNCSTORE_ADD_SUCCESSFUL = "0701.110";
	public static final String LOG_DBSYNCSTORE_ADD_FAILED = "0701.111";
	public static final String LOG_DBSYNCSTORE_ADD_FAILED_EXCEPTION = "0701.112";
	public static final String LOG_DBSYNCSTORE_SERIALIZE_BLOB_ERROR = "0701.113";
	public static final String LOG_DBSYNCSTORE_DESERIALIZE_BLOB_ERROR = "0701.114";
	public static final String LOG_DBSYNCSTORE_ADDBATCH_STATUS = "0701.115";
	public static final String LOG_DBSYNCSTORE_ADDBATCH_FAILED_EXCEPTION = "0701.116";
	public static final String LOG_DBSYNCSTORE_DELETE_FAILED_EXCEPTION = "0701.117";
	public static final String LOG_DBSYNCSTORE_UPDATE_FAILED_EXCEPTION = "0701.118";
	public static final String LOG_DBSYNCSTORE_GET_FAILED_EXCEPTION = "0701.119";
	public static final String LOG_DBSYNCSTORE_GET_FAILED_SYNCTIME = "0701.120";
	public static final String LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION = "0701.121";
	public static final String LOG_DBSYNCSTORE_GET_CONNECTION_FAILED = "0701.122";
	public static final String LOG_DBSYNCSTORE_RELEASE_CONNECTION_FAILED = "0701.123";
	public static final String LOG_DBSYNCSTORE_REMOVE_CONNECTION_FAILED = "0701.124";
	public static final String LOG_SYNCSTORE_INSERT_BATCH_FAILED_DIFF_MSC = "0701.125";

	public static final String LOG_DBSYNCSTORE_DELETE_BY_MSC_FAILED_EXCEPTION = "0701.126";
	public static final String LOG_DBSYNCSTORE_DELETED_NO_ROW = "0701.127";
	public static final String LOG_DBSYNCSTORE_DELETE_SUCCESSFUL = "0701.128";
	public static final String LOG_DBSYNCSTORE_DELETE_BY_MSC_NO_ROW = "0701.129";
	public static final String LOG_DBSYNCSTORE_DELETED_BY_MSC_X_ROWS = "0701.130";
	public static final String LOG_DBSYNCSTORE_UPDATED_NO_ROW = "0701.131";
	public static final String LOG_DBSYNCSTORE_UPDATE_SECCESSFUL = "0701.132";
	public static final String LOG_DBSYNCSTORE_GET_NO_ROW = "0701.133";

	public static final String UI_MOBILESUPPORT = "0701.140";
	public static final String UI_CLIENT_WINS = "0701.141";
	public static final String UI_SERVER_WINS = "0701.142";

	public static final String LOG_RECORD_LOCKER_INITIALIZED = "0701.143";
    public static final String LOG_RECORD_LOCKER_UNINITIALIZED = "0701.144";

	public static final String NO_MOBILESUPPORT_PACKAGE = "0701.160";
	public static final String ERROR_INIT_MOBILE_SUPPORT = "0701.161";
	
}
