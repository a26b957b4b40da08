package com.zallador.mobile.datasync.store;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.wm.app.jdbc.JDBCConnection;
import com.wm.data.IData;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * <code>DBSyncStore</code> is a DB implementation of the SyncStore 
 * that uses a JDBC connection pool and builds its SQL statements 
 * according to the DB vendor reported by the pool.
 */
public class DBSyncStore extends SyncStore {
	/**  Connection Pool manager for JDBC connection to use. */
	private IJDBCConnPool gConnPool;
	
	/** Autocommit mode used for the pooled connections. */
	public static final boolean AUTOCOMMIT = true;
	
	/** DB vendor type as reported by the Connection Pool manager. */
	private static int gDBType;
	
	/** Time in millisec for blocking connection request. */ 
	private static long gConnTimeout = 30000;
	
	/** Name of the table in DB. */
	private static String SYNC_STORE_TABLE = "MS_SYNCSTORE";
	
	/** DB specific SQL Statements. */
	private static HashMap<String, String> SQL_STRINGS = new HashMap<String, String>(); // Maps statement keys to their SQL string
	private static String SQL_ADD_RECORD = "sqlAddRecord";
	private static String SQL_GET_RECORD_BY_UID_MSC = "sqlGetRecordByUidMsc";
	private static String SQL_GET_RECORDS_BY_UPDATETIME_MSC = "sqlGetRecordsByUpdateTimeMsc";
	private static String SQL_GET_RECORDS_BY_UPDATETIME_MSC_UPDATETYPE = "sqlGetRecordsByUpdateTimeMscUpdateType";
	private static String SQL_GET_RECORDS_BY_MSC = "sqlGetRecordsByMsc";
	private static String SQL_UPDATE_RECORD = "sqlUpdateRecord";
	private static String SQL_DELETE_RECORD = "sqlDeleteRecord";
	private static String SQL_DELETE_ALL_MSC_RECORDS = "sqlDeleteAllMscRecords";
	private static String SQL_GET_MAX_VERSION = "sqlGetMaxVersion";
	private static String SQL_PINGER_QUERY = "sqlPingerQuery";
	
	/** Names of DB colums. */
	private static final String[] SYNC_STORE_COLUMNS = {
            "UNIQUE_ID",
            "MSC_ALIAS",
            "BUSINESS_OBJECT",
            "LAST_UPDATE_TIME",
            "LAST_UPDATE_TYPE"
            };
	
	/**
     * Default Constructor. Initializes the IJDBCConnPool connection pool.
     * @param pConnPool JDBC connection pool manager.
     */
    public DBSyncStore(IJDBCConnPool pConnPool){
    	// The pool and the vendor type must be set before init, because init selects its SQL
    	// strings from gDBType.
    	super();
    	gConnPool = pConnPool;
    	
    	// Identify DB type for accurate SQL stmts
    	gDBType = pConnPool.getDBVendor();
    	// gDBType is static, so building a second store with a pool from another vendor changes
    	// the type seen by every instance.
    	IMobileDataSyncLogger.coreLogger.debug("1", new Object[]{gDBType});
    	
    	// Create the SQL mapping
    	init();
    	
    	// Start the sync store
    	startSyncStore();
    }
    
    /**
     * Creates SQL strings based on DB type.
     */
    protected void init(){
    	// Every statement set is chosen by the vendor code the pool reports. Vendors 1 and 8 share
    	// one set. For any other code no entries are added, and the map lookups later return null.
    	switch(gDBType){
    		case 1:
    		case 8:
    			// The column list and the placeholder list both come from SYNC_STORE_COLUMNS. add
    			// and addBatch bind their parameters in that array's order.
    			SQL_STRINGS.put(SQL_ADD_RECORD, "INSERT INTO " + SYNC_STORE_TABLE + "(" 
    																					+ enumerateColumns() + ") VALUES (" 
    																					+ enumerateValues() + ")");
    			// The same statement set, differing only in the pinger query, is built for each
    			// supported vendor. A change to a column or condition must be made in every case
    			// branch.
    			SQL_STRINGS.put(SQL_GET_RECORD_BY_UID_MSC, "SELECT * FROM " + SYNC_STORE_TABLE
    																								+ " WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
    			SQL_STRINGS.put(SQL_GET_RECORDS_BY_UPDATETIME_MSC,
    					"SELECT * FROM " + SYNC_STORE_TABLE
							+ " WHERE MSC_ALIAS=? AND LAST_UPDATE_TIME >? ");
    			//	Get all record updates > updateTime for the given msc alias that is different then the supplied updateType
				SQL_STRINGS.put(SQL_GET_RECORDS_BY_UPDATETIME_MSC_UPDATETYPE, 
						"SELECT * FROM " + SYNC_STORE_TABLE + 
							" WHERE MSC_ALIAS=? AND LAST_UPDATE_TIME >? AND LAST_UPDATE_TYPE != ? ");
    			
    			SQL_STRINGS.put(SQL_GET_RECORDS_BY_MSC, "SELECT * FROM " + SYNC_STORE_TABLE
    																								+ " WHERE MSC_ALIAS=? ");
    			// The placeholder order here is BUSINESS_OBJECT, LAST_UPDATE_TIME and
    			// LAST_UPDATE_TYPE, followed by UNIQUE_ID and MSC_ALIAS. update binds its
    			// parameters in exactly this order.
    			SQL_STRINGS.put(SQL_UPDATE_RECORD, "UPDATE " + SYNC_STORE_TABLE + " SET "       
    																		+"\t\t\tBUSINESS_OBJECT=? ,"
    																		+"\t\t\tLAST_UPDATE_TIME=? ,"
    																		+"\t\t\tLAST_UPDATE_TYPE=?  "
															                + "WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
    			SQL_STRINGS.put(SQL_DELETE_RECORD, "DELETE FROM " + SYNC_STORE_TABLE
																								+ " WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
    			SQL_STRINGS.put(SQL_DELETE_ALL_MSC_RECORDS, "DELETE FROM " + SYNC_STORE_TABLE
																								+ " WHERE MSC_ALIAS=? ");
    			SQL_STRINGS.put(SQL_GET_MAX_VERSION, 
    					"SELECT MAX(LAST_UPDATE_TIME) FROM " + SYNC_STORE_TABLE
							+ " WHERE MSC_ALIAS=? ");
    			SQL_STRINGS.put(SQL_PINGER_QUERY, "SELECT * FROM DUAL");
    			break;
    		case 2:
    			SQL_STRINGS.put(SQL_ADD_RECORD, "INSERT INTO " + SYNC_STORE_TABLE + "(" 
						+ enumerateColumns() + ") VALUES (" 
						+ enumerateValues() + ")");
				SQL_STRINGS.put(SQL_GET_RECORD_BY_UID_MSC, "SELECT * FROM " + SYNC_STORE_TABLE
						+ " WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_GET_RECORDS_BY_UPDATETIME_MSC,
						"SELECT * FROM " + SYNC_STORE_TABLE
						+ " WHERE MSC_ALIAS=? AND LAST_UPDATE_TIME >? ");
				//	Get all record updates > updateTime for the given msc alias that is different then the supplied updateType
				SQL_STRINGS.put(SQL_GET_RECORDS_BY_UPDATETIME_MSC_UPDATETYPE, 
						"SELECT * FROM " + SYNC_STORE_TABLE + 
						" WHERE MSC_ALIAS=? AND LAST_UPDATE_TIME >? AND LAST_UPDATE_TYPE != ? ");
				
				SQL_STRINGS.put(SQL_GET_RECORDS_BY_MSC, "SELECT * FROM " + SYNC_STORE_TABLE
						+ " WHERE MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_UPDATE_RECORD, "UPDATE " + SYNC_STORE_TABLE + " SET "       
						+"\t\t\tBUSINESS_OBJECT=? ,"
						+"\t\t\tLAST_UPDATE_TIME=? ,"
						+"\t\t\tLAST_UPDATE_TYPE=?  "
						+ "WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_DELETE_RECORD, "DELETE FROM " + SYNC_STORE_TABLE
						+ " WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_DELETE_ALL_MSC_RECORDS, "DELETE FROM " + SYNC_STORE_TABLE
						+ " WHERE MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_GET_MAX_VERSION, 
						"SELECT MAX(LAST_UPDATE_TIME) FROM " + SYNC_STORE_TABLE
						+ " WHERE MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_PINGER_QUERY, "SELECT getDate();");
    			break;
    		case 3:
    			SQL_STRINGS.put(SQL_ADD_RECORD, "INSERT INTO " + SYNC_STORE_TABLE + "(" 
						+ enumerateColumns() + ") VALUES (" 
						+ enumerateValues() + ")");
				SQL_STRINGS.put(SQL_GET_RECORD_BY_UID_MSC, "SELECT * FROM " + SYNC_STORE_TABLE
						+ " WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_GET_RECORDS_BY_UPDATETIME_MSC,
						"SELECT * FROM " + SYNC_STORE_TABLE
						+ " WHERE MSC_ALIAS=? AND LAST_UPDATE_TIME >? ");
				//	Get all record updates > updateTime for the given msc alias that is different then the supplied updateType
				SQL_STRINGS.put(SQL_GET_RECORDS_BY_UPDATETIME_MSC_UPDATETYPE, 
						"SELECT * FROM " + SYNC_STORE_TABLE + 
						" WHERE MSC_ALIAS=? AND LAST_UPDATE_TIME >? AND LAST_UPDATE_TYPE != ? ");
				
				SQL_STRINGS.put(SQL_GET_RECORDS_BY_MSC, "SELECT * FROM " + SYNC_STORE_TABLE
						+ " WHERE MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_UPDATE_RECORD, "UPDATE " + SYNC_STORE_TABLE + " SET "       
						+"\t\t\tBUSINESS_OBJECT=? ,"
						+"\t\t\tLAST_UPDATE_TIME=? ,"
						+"\t\t\tLAST_UPDATE_TYPE=?  "
						+ "WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_DELETE_RECORD, "DELETE FROM " + SYNC_STORE_TABLE
						+ " WHERE UNIQUE_ID=? AND MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_DELETE_ALL_MSC_RECORDS, "DELETE FROM " + SYNC_STORE_TABLE
						+ " WHERE MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_GET_MAX_VERSION, 
						"SELECT MAX(LAST_UPDATE_TIME) FROM " + SYNC_STORE_TABLE
						+ " WHERE MSC_ALIAS=? ");
				SQL_STRINGS.put(SQL_PINGER_QUERY, "SELECT 1 FROM SYSIBM.SYSDUMMY1");
    			break;
    		default:
    			break;
    	}
    }
    
    /**
     * Creates, concatenates and returns the comma separated column names list.
     * @return Concatenated comma separated column names list.
     */
    private static final String enumerateColumns() {

    	StringBuffer sb = new StringBuffer();

        // Element 0 is appended first, so the list starts without a leading comma. With the five
        // columns this gives "UNIQUE_ID, MSC_ALIAS, BUSINESS_OBJECT, LAST_UPDATE_TIME,
        // LAST_UPDATE_TYPE".
        sb.append(SYNC_STORE_COLUMNS[0]);

        for(int i = 1; i < SYNC_STORE_COLUMNS.length; i++) {
            sb.append(", ").append(SYNC_STORE_COLUMNS[i]);
        }

        return sb.toString();
    }
    
    /**
     * Creates, concatenates and returns the comma separated '?' values list.
     * With one in place of each column name for PreparedStatement.
     * @return Concatenated comma separated '?' list.
     */
    private static final String enumerateValues() {

    	StringBuffer sb = new StringBuffer();

        // One placeholder is produced per column, so the count always matches enumerateColumns.
        // With five columns this gives "?, ?, ?, ?, ?".
        sb.append('?');

        for(int i = 1; i < SYNC_STORE_COLUMNS.length; i++) {
            sb.append(", ").append('?');
        }

        return sb.toString();
    }

    @Override
    protected void add(SyncMessage inputMessage) throws SyncStoreException{
    	
    	InputStream is = null;
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement( SQL_STRINGS.get(SQL_ADD_RECORD) );
        	
        // 3. Prepare stmts parameters
			stmt.setString(i++, inputMessage.getUID() );
			stmt.setString(i++, inputMessage.getMscName() );
			
			is = serializeBlob( inputMessage.getData() );
			// The serialized business object is bound as a BLOB stream. When the message carries
			// no data, serializeBlob returns null and a null is bound.
			stmt.setObject(i++, is, java.sql.Types.BLOB) ;
			
			stmt.setLong(i++, inputMessage.getVersion());
			stmt.setString(i++, inputMessage.getChangeType().toString());
    		
			// 4. Execute
			try{
				// The pinger query runs on the same connection right before the real statement, so
				// a terminated connection fails here with an SQLException instead of partway
				// through the update.
				isConnectionValid(conn); // fails if the connection is broken
				int count = stmt.executeUpdate();
				// A row count below one is only logged. The method still returns normally.
				if ( count < 1 ){
   					IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_ADD_FAILED, new Object[]{inputMessage});
   				} else { //Success
   					IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_ADD_SUCCESSFUL, new Object[]{inputMessage});
   				}
			} catch (SQLException sqlE){
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				// An execution failure stops the sync store and removes the connection from the
				// pool. Releasing it instead would put a possibly broken connection back for other
				// callers.
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}
    		
    	} catch (SQLException se) {
			// Failures while preparing or binding are wrapped and rethrown, but the sync store is
			// not stopped. Only execution failures stop it.
			IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_ADD_FAILED_EXCEPTION, new Object[]{inputMessage, se.getMessage()});
			this.removeConnection(conn);
    		throw new SyncStoreException(se);
		} finally { 
 	       // The statement is closed and the connection released only when a connection was
 	       // obtained. Errors from closing are ignored so that the release always runs.
 	       if (conn!=null){
 	    	   try {
				if (stmt!=null) stmt.close();
			} catch (SQLException e) {
			}
 	    	   // After a failed execution this release follows the earlier removeConnection, so
 	    	   // the same connection reaches both pool calls.
 	    	   this.releaseConnection(conn);
 	       }
 	    }
    }

    private InputStream serializeBlob(IData data) throws SyncStoreException {
    	InputStream is = null;
    	// Null data gives a null stream rather than an encoded empty document.
    	if (data != null) { 
			try {
				IDataBinCoder theCoder = new IDataBinCoder();
			    // The 4096-byte initial size is only a starting capacity. The buffer grows as
			    // needed for larger objects.
			    ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
			    theCoder.encode(baos, data);
			    byte[] bytes = baos.toByteArray();
			    is = new ByteArrayInputStream(bytes);
			} catch (Exception e) {
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_SERIALIZE_BLOB_ERROR, new Object[]{e.getMessage()});
				// Any encoding failure is logged and wrapped, so callers see only
				// SyncStoreException.
				throw new SyncStoreException(e);
			} 
    	}
    	return is;
    }
    
    private IData deSerializeBlob(byte[] bytes) throws SyncStoreException {
    	IData data = null;
    	// A null column value decodes to null data rather than raising an error.
    	if (bytes != null) { 
			try {
				IDataBinCoder theCoder = new IDataBinCoder();
			    data = theCoder.decode(new ByteArrayInputStream(bytes));
			} catch (Exception e) {
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_DESERIALIZE_BLOB_ERROR, new Object[]{e.getMessage()});
				throw new SyncStoreException(e);
			} 
    	}
    	return data;
    }
    
    @Override
    protected void addBatch(Set<SyncMessage> inputMessages) throws SyncStoreException{
    	InputStream is = null;
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement( SQL_STRINGS.get(SQL_ADD_RECORD) );
        	
        // 3. Prepare stmt parameters
        	for (SyncMessage syncMsg : inputMessages) {
        		stmt.setString(i++, syncMsg.getUID() );
    			stmt.setString(i++, syncMsg.getMscName() );
    			is = serializeBlob( syncMsg.getData() );
    			stmt.setObject(i++, is, java.sql.Types.BLOB);
    			stmt.setLong(i++, syncMsg.getVersion());
    			stmt.setString(i++, syncMsg.getChangeType().toString());
        		stmt.addBatch();
        		// Parameter indexes restart at 1 for every message, because each batch entry binds
        		// its own five placeholders from the first position onward.
        		i=1; //reset i
        	}
    		
    		// 4. Execute; each batch entry is a row count, SUCCESS_NO_INFO or EXECUTE_FAILED
    		try{
    			isConnectionValid(conn); // fails if the connection is broken
    			int successNoInfo = 0, executeFailed = 0, successful = 0, failure = 0;
    			int[] counts = stmt.executeBatch();
    			// Each entry of the returned array matches one queued message. A row count of one
    			// or more counts as a success. Statement.EXECUTE_FAILED and
    			// Statement.SUCCESS_NO_INFO are counted on their own, and anything else, such as
    			// zero, counts as a failure.
    			for (int count : counts) {
					if (count == Statement.EXECUTE_FAILED ) {
						executeFailed++;
					} else if (count == Statement.SUCCESS_NO_INFO) {
						successNoInfo++;
					} else if (count >= 1 ) {
						successful++;
					} else {
						failure++;
					}
				}
    			// The logged totals cover every message in the set. For example, a set of 4 where
    			// the driver reports {1, SUCCESS_NO_INFO, 1, EXECUTE_FAILED} logs 4, 2, 1, 1, 0.
    			IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_ADDBATCH_STATUS, new Object[]{inputMessages.size(), successful, successNoInfo, executeFailed, failure});
    		} catch (SQLException sqlE){
				// A failure during the ping or the batch run stops the whole sync store and
				// removes the connection from the pool, and is rethrown to the caller.
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}
    		
    	} catch (SQLException se) {
			IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_ADDBATCH_FAILED_EXCEPTION, new Object[]{inputMessages.size(), se.getMessage()});
				this.removeConnection(conn);
				throw new SyncStoreException(se);
			} finally { 
 	       if (conn!=null){
 	    	   try {
				if (stmt!=null) stmt.close();
			} catch (SQLException e) {
			}
 	    	   this.releaseConnection(conn);
 	       }
 	    }
    }

    @Override
    protected void delete(String uid, String mscName) throws SyncStoreException{
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement(SQL_STRINGS.get(SQL_DELETE_RECORD));
        	
        // 3. Prepare stmt parameters
        	stmt.setString(i++, uid );
			stmt.setString(i++, mscName );
			
        // 4. Execute
			try{
				isConnectionValid(conn); // fails if the connection is broken
				int count = stmt.executeUpdate();
				// Deleting a record that does not exist affects zero rows and is only logged, not
				// reported as an error.
				if ( count < 1 ){
   					IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_DELETED_NO_ROW, new Object[]{uid, mscName});
   				} else { //Success
   					IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_DELETE_SUCCESSFUL, new Object[]{uid, mscName});
   				}
			} catch (SQLException sqlE){
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}
    	} catch (SQLException se) {
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_DELETE_FAILED_EXCEPTION, new Object[]{uid, mscName, se.getMessage()});
				this.removeConnection(conn);
				throw new SyncStoreException(se);
    	} finally { 
	       if (conn!=null){
	    	   try {
					if (stmt!=null) stmt.close();
				} catch (SQLException e) {
				}
	    	   this.releaseConnection(conn);
	       }
	    }
    	
    }

	@Override
    protected void delete(String mscName) throws SyncStoreException {
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement(SQL_STRINGS.get(SQL_DELETE_ALL_MSC_RECORDS));
        	
        // 3. Prepare stmt parameters
        	stmt.setString(i++, mscName );
			
        // 4. Execute
			try{
				isConnectionValid(conn); // fails if the connection is broken
				// count is the number of rows removed for the alias. Zero is logged as a normal
				// outcome and not as an error.
				int count = stmt.executeUpdate();
				if ( count < 1 ){
					//No records deleted
   					IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_DELETE_BY_MSC_NO_ROW, new Object[]{mscName});
   				} else { //Success
   					IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_DELETED_BY_MSC_X_ROWS, new Object[]{mscName, count});
   				}
			} catch (SQLException sqlE){
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}
    	} catch (SQLException se) {
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_DELETE_BY_MSC_FAILED_EXCEPTION, new Object[]{mscName, se.getMessage()});
    		this.removeConnection(conn);
    		throw new SyncStoreException(se);
    	} finally { 
	       if (conn!=null){
	    	   try {
					if (stmt!=null) stmt.close();
				} catch (SQLException e) {
				}
	    	   this.releaseConnection(conn);
	       }
	    }
    	
		
	}
    
    @Override
    protected void update(SyncMessage syncMsg) throws SyncStoreException {
    	InputStream is = null;
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement(SQL_STRINGS.get(SQL_UPDATE_RECORD));
        	
        // 3. Prepare stmt parameters
			is = serializeBlob( syncMsg.getData() );
			stmt.setObject(i++, is, java.sql.Types.BLOB);
			stmt.setLong(i++, syncMsg.getVersion());
			stmt.setString(i++, syncMsg.getChangeType().toString());
        	stmt.setString(i++, syncMsg.getUID() );
        	stmt.setString(i++, syncMsg.getMscName() );
			
        // 4. Execute
			try{
				isConnectionValid(conn); // fails if the connection is broken
				int count = stmt.executeUpdate();
				// Zero rows updated means no record matched the UID and alias. The method does not
				// insert a record in that case.
				if ( count < 1 ){
   					IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_UPDATED_NO_ROW, new Object[]{syncMsg});
   				} else { //Success
   					IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_UPDATE_SECCESSFUL, new Object[]{syncMsg});
   				}
			} catch (SQLException sqlE){
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}
    	} catch (SQLException se) {
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_UPDATE_FAILED_EXCEPTION, new Object[]{syncMsg, se.getMessage()});
    		this.removeConnection(conn);
    		throw new SyncStoreException(se);
    	} finally { 
	       if (conn!=null){
	    	   try {
					if (stmt!=null) stmt.close();
				} catch (SQLException e) {
				}
	    	   this.releaseConnection(conn);
	       }
	    }
    	
        
    }

    @Override
    protected SyncMessage get(String uid, String mscName) throws SyncStoreException{
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	SyncMessage outputMessage = null;
    	ResultSet rs = null; 
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement(SQL_STRINGS.get(SQL_GET_RECORD_BY_UID_MSC));
        	
        // 3. Prepare stmt parameters
        	stmt.setString(i++, uid );
        	stmt.setString(i++, mscName );
			
        // 4. Execute
        	try{
        		isConnectionValid(conn); // fails if the connection is broken
        		rs = stmt.executeQuery();
        		// UNIQUE_ID and MSC_ALIAS together select the record, and only the first row is
        		// read. If nothing matches, the method returns null.
        		if (rs.next()) {
		    		outputMessage = new SyncMessage( uid, rs.getString("MSC_ALIAS"));			
					outputMessage.setData( deSerializeBlob(rs.getBytes("BUSINESS_OBJECT"))) ;
					outputMessage.setChangeType(Action.toAction( rs.getString("LAST_UPDATE_TYPE")));
					outputMessage.setVersion(rs.getLong("LAST_UPDATE_TIME")); 
		    	}
        		// A null result here means no matching row; an execution failure is thrown below.
        		if ( outputMessage == null ){
        			IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_GET_NO_ROW, new Object[]{uid, mscName});
        		}
        	} catch (SQLException sqlE){
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}
        	
        	
    	} catch (SQLException se) {
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_FAILED_EXCEPTION, new Object[]{se.getMessage()});
    		this.removeConnection(conn);
    		throw new SyncStoreException(se);
    	} finally { 
	       if (conn!=null){
	    	   try {
	    		   // The result set is closed before its statement. If closing the result set
	    		   // throws, the statement close is skipped, but the connection is still released.
	    		   if (rs!=null) rs.close();
					if (stmt!=null) stmt.close();
				} catch (SQLException e) {
					
				}
	    	   this.releaseConnection(conn);
	       }
	    }
    	
    	return outputMessage;
    }
    
    @Override
    protected Set<SyncMessage> get(String mscName, long syncTime) throws SyncStoreException{
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	SyncMessage syncMessage = null;
    	ResultSet rs = null; 
    	Set<SyncMessage> syncMessages = new HashSet<SyncMessage>();
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement(SQL_STRINGS.get(SQL_GET_RECORDS_BY_UPDATETIME_MSC));
        	
        // 3. Prepare stmt parameters
        	stmt.setString(i++, mscName );
        	// Only records whose LAST_UPDATE_TIME is strictly greater than syncTime are returned.
        	// A record stamped exactly at syncTime is excluded.
        	stmt.setLong(i++, syncTime );
			
        // 4. Execute
        	try{
        		isConnectionValid(conn); // fails if the connection is broken
        		rs = stmt.executeQuery();
        		// Rows are collected into a HashSet, so how duplicates are treated depends on
        		// SyncMessage's equals and hashCode.
        		while (rs.next()) {
		    		syncMessage = new SyncMessage( rs.getString("UNIQUE_ID"), rs.getString("MSC_ALIAS"));						
		    		syncMessage.setData( deSerializeBlob(rs.getBytes("BUSINESS_OBJECT"))) ;
		    		syncMessage.setVersion( rs.getLong("LAST_UPDATE_TIME") );
		    		syncMessage.setChangeType(Action.toAction( rs.getString("LAST_UPDATE_TYPE")));					
					syncMessages.add(syncMessage);
		    	}
        	} catch (SQLException sqlE){
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}
        	
    	} catch (SQLException se) {
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_FAILED_EXCEPTION, new Object[]{se.getMessage()});
    		this.removeConnection(conn);
    		throw new SyncStoreException(se);
    	} finally { 
	       if (conn!=null){
	    	   try {
	    		   if (rs!=null) rs.close();
					if (stmt!=null) stmt.close();
				} catch (SQLException e) {
				}
	    	   this.releaseConnection(conn);
	       }
    	}
    	// An empty set is returned rather than null when nothing matched; an execution failure is
    	// thrown above.
    	if (syncMessages.size() <= 0){
    		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_GET_FAILED_SYNCTIME, new Object[]{mscName, syncTime});
    	}
    	return syncMessages;
    }
    
    @Override
    protected Set<SyncMessage> get(String mscName, long syncTime, String updateType) throws SyncStoreException {
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	SyncMessage syncMessage = null;
    	ResultSet rs = null; 
    	Set<SyncMessage> syncMessages = new HashSet<SyncMessage>();
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement(SQL_STRINGS.get(SQL_GET_RECORDS_BY_UPDATETIME_MSC_UPDATETYPE));
        	
        // 3. Prepare stmt parameters
        	stmt.setString(i++, mscName );
        	stmt.setLong(i++, syncTime );
        	// Records whose LAST_UPDATE_TYPE equals updateType are excluded from the result.
        	stmt.setString(i++, updateType );
			
        // 4. Execute
        	try{
        		isConnectionValid(conn); // fails if the connection is broken
        		rs = stmt.executeQuery();
        		while (rs.next()) {
		    		syncMessage = new SyncMessage(rs.getString("UNIQUE_ID"), rs.getString("MSC_ALIAS"));			
		    		syncMessage.setData( deSerializeBlob(rs.getBytes("BUSINESS_OBJECT"))) ;
		    		syncMessage.setVersion( rs.getLong("LAST_UPDATE_TIME") );
		    		syncMessage.setChangeType(Action.toAction( rs.getString("LAST_UPDATE_TYPE")));
					syncMessages.add(syncMessage);
		    	}
        	} catch (SQLException sqlE){
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}

    	} catch (SQLException se) {
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_FAILED_EXCEPTION, new Object[]{se.getMessage()});
    		this.removeConnection(conn);
    		throw new SyncStoreException(se);
    	} finally { 
    		if (conn!=null){
    			try {
    				if (rs!=null) rs.close();
    				if (stmt!=null) stmt.close();
    			} catch (SQLException e) {
    			}
    			this.releaseConnection(conn);
    		}
    	}
    	if (syncMessages.size() <= 0){
    		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_DBSYNCSTORE_GET_FAILED_SYNCTIME, new Object[]{mscName, syncTime});
    	}
    	return syncMessages;
    }
    
    @Override
    public long getHeadVersion(String mscName) throws SyncStoreException{
    	Connection conn = null;
    	PreparedStatement stmt = null;
    	// The method returns 0 when no rows are read; an execution failure is thrown.
    	long maxVersion = 0L;
    	ResultSet rs = null; 
    	
    	try{
    	// 1. Get connection from pool
    		int i = 1;
    		conn = getConnection();
    		
        // 2. Create SQL stmt
        	stmt = conn.prepareStatement(SQL_STRINGS.get(SQL_GET_MAX_VERSION));
        	
        // 3. Prepare stmt parameters
        	stmt.setString(i++, mscName );
			
        // 4. Execute
        	try{
        		isConnectionValid(conn); // fails if the connection is broken
        		rs = stmt.executeQuery();
        	 
        		// MAX returns a single row. When the alias has no records, that row holds SQL
        		// NULL, which getLong reads as 0. The result is therefore 0 for an unknown alias.
        		while (rs.next()) {
		    		maxVersion = rs.getLong(1);
		    	}
        	} catch (SQLException sqlE){
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{sqlE.getMessage()}, sqlE);
				stopSyncStore();
				this.removeConnection(conn);
				throw new SyncStoreException(sqlE);
			}
        	
        	
    	} catch (SQLException se) {
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_FAILED_EXCEPTION, new Object[]{se.getMessage()});
    		this.removeConnection(conn);
    		throw new SyncStoreException(se);
    	} finally { 
	       if (conn!=null){
	    	   try {
	    		   if (rs!=null) rs.close();
					if (stmt!=null) stmt.close();
				} catch (SQLException e) {
				}
	    	   this.releaseConnection(conn);
	       }
	    }
    	
    	return maxVersion;
    }
    
    /**
     * Gets a connection object from the connection pool in autocommit mode.
     * @return A {@link java.sql.Connection} object from the pool.
     * @throws SQLException when JDBC error occurs.
     * @see #getConnection(boolean)
     */
    private Connection getConnection() throws SQLException{
    	// Every store operation runs in autocommit mode, so each statement commits on its own, and
    	// each batch entry in addBatch may commit separately.
    	return getConnection(AUTOCOMMIT);
    }
    
    /**
     * Gets a connection object from the connection pool and sets its autocommit mode.
     * @param autocommit Autocommit mode the connection must have.
     * @return A {@link java.sql.Connection} object from the pool.
     * @throws SQLException when JDBC error occurs or no connection is available.
     */
    private Connection getConnection(boolean autocommit) throws SQLException{
    	Connection conn = null;
    	
    	try{
			// The timeout is narrowed to int for the pool call. At 30000 ms this fits easily, but
			// a value above Integer.MAX_VALUE would wrap.
			conn = gConnPool.getConnection( (int)gConnTimeout );
			if ( conn != null ){
				// setAutoCommit is called only when the mode differs, which avoids a driver round
				// trip on connections already in the requested mode.
				if ( autocommit != conn.getAutoCommit() )
					conn.setAutoCommit(autocommit);
			}
    	} catch (SQLException e){
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_EXCEPTION, new Object[]{e.getMessage()});
    		// A connection that fails during the autocommit check or change is removed from the
    		// pool rather than reused. When the pool itself threw, conn is still null and the
    		// removal does nothing.
    		this.removeConnection(conn);
    		throw e;
    	} 
    	// A null from the pool, such as after the timeout runs out, is turned into an
    	// SQLException. Callers therefore never receive a null connection.
    	if (conn == null){
    		IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_DBSYNCSTORE_GET_CONNECTION_FAILED, new Object[0]);
    		throw new SQLException();
    	}
		return conn;
		
    }
    
    /**
     * Releases a connection back to the pool.
     * @param conn Connection object to release.
     */
    private void releaseConnection(Connection conn){
    	try{
    		// Closed? or/and dirty?
    		if ( (!conn.isClosed()) && (!((JDBCConnection)conn).isDirty()) ){
    			//set the autocommit back to true, else it may cause unwanted results 
	    		conn.setAutoCommit(AUTOCOMMIT);
	    	} 
			// The connection goes back to the pool in every case that gets here. If an
			// SQLException is thrown while checking or resetting it, the connection is removed
			// from the pool instead.
			gConnPool.releaseConnection(conn);
    	} catch (SQLException e){
    		IMobileDataSyncLogger.coreLogger.trace(DataSyncConstants.LOG_DBSYNCSTORE_RELEASE_CONNECTION_FAILED, new Object[]{e.getMessage()});
    		this.removeConnection(conn);
    	}
    }
    
    /**
     * Removes a connection from the pool.
     * @param conn Connection object to remove.
     */
    private void removeConnection(Connection conn){
    	// A null connection is ignored, so callers may pass the result of a getConnection call
    	// that never returned.
    	if (conn==null) return;
    	try{
    		// Roll back any open transaction before removing
			if ( (!conn.isClosed()) && (!conn.getAutoCommit()) ){
	    		conn.rollback();
	    	} 
    	} catch (SQLException e){
    		
    	}
    	try{
    			gConnPool.removeConnection(conn);
    	} catch (SQLException e){
    			IMobileDataSyncLogger.coreLogger.trace(DataSyncConstants.LOG_DBSYNCSTORE_REMOVE_CONNECTION_FAILED, new Object[]{e.getMessage()});
    	}
    }
    
    /**
     * Runs a simple pinger query so that a terminated connection fails with an exception.
     * @param connection to pool.
     */
    @Deprecated
    private void isConnectionValid (Connection connection) throws SQLException {
    	   // Each check prepares, runs and closes its own statement, adding one round trip before
    	   // every store operation.
    	   String query = SQL_STRINGS.get(SQL_PINGER_QUERY); 
    	   try (PreparedStatement ps = connection.prepareStatement (query)) {
    	   	ps.execute ();
    	   }
    	}
    
}
