package wm.mobile.datasync;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.DataSyncUtil;
import com.zallador.mobile.datasync.Filter;
import com.zallador.mobile.datasync.Setup;
import com.zallador.mobile.datasync.app.MobileApp;
import com.zallador.mobile.datasync.app.MobileAppManager;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.clients.ReadWriteClient;
import com.zallador.mobile.datasync.clients.RefreshClient;
import com.zallador.mobile.datasync.clients.WriteOnlyClient;
import com.zallador.mobile.datasync.msc.MobileSupportManager;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.mobile.datasync.store.BackendStore;
import com.zallador.mobile.datasync.store.Status;
import com.zallador.mobile.datasync.store.SyncStore;
import com.zallador.util.IDataMap;
import com.webmethods.sc.logging.log4j2.logger.WmJournalLogger;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.util.ValidationsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import wm.mobile.datasync.exceptions.MobileServerException;
import wm.mobile.datasync.logging.IMobileDataSyncLogger;
import wm.mobile.datasync.logging.MSLoggingResources;

/**
 * Sync micro-infrastructure for webMethods Mobile Data Sync SDK
 * 
 * Provides the functionalities to perform a sync operation and a refresh
 * operation on Mobile client
 */
public class syncimpl {
	/**
	 * The pipeline key used to store input parameters for the synchronize
	 * service.
	 */
	public static final String KEY_SYNC_PARAM = "inputParams";

	/**
	 * The pipeline key used to store input payload for the synchronize service.
	 */
	public static final String KEY_SYNC_PAYLOAD = "inputPayload";

	/**
	 * The pipeline key used to store service response for the synchronize
	 * service.
	 */
	public static final String KEY_SYNC_RESPONSE = "outputParams";

	/**
	 * The pipeline key used to store the response payload for the synchronize
	 * service.
	 */
	public static final String KEY_SYNC_RESPONSE_PAYLOAD = "outputPayload";

	/**
	 * The pipeline key used to store the status code for the synchronize
	 * service.
	 */
	public static final String KEY_SYNC_STATUS_CODE = "statusCode";

	/**
	 * The pipeline key used to store the current version number for the
	 * synchronize service.
	 */
	public static final String KEY_SYNC_CURRENT_VERSION_NUMBER = "currentVersion";

	static final syncimpl _instance = new syncimpl();

	private static final MSLoggingResources LOG_RES = new MSLoggingResources(
			syncimpl.class, MSLoggingResources.LoggingFacility.CORE);

	private static WmJournalLogger logger = syncimpl.LOG_RES.logger();

	static syncimpl _newInstance() {
		return new syncimpl();
	}

	static syncimpl _cast(Object o) {
		return (syncimpl) o;
	}

	/**
	 * Perform a Sync operation for the Mobile Sync Component specified in the
	 * input
	 * 
	 * @param pipeline
	 *            Input/Output: Input fields: inputParams and inputPayload.
	 *            Output fields: outputParams and outputPayload.
	 * 
	 * @throws Exception
	 */
	public static final void synchronize(IData pipeline) throws Exception {
		IDataMap pipelineMap = new IDataMap(pipeline);
		IData mobileSyncParams = (IData) ValidationsUtil.getObject(pipelineMap,
				KEY_SYNC_PARAM, IData.class);

		IData[] mobileSyncPayload = pipelineMap.getAsIDataArray(KEY_SYNC_PAYLOAD);
		// A missing payload becomes an empty array, so later steps see zero messages rather than
		// null.
		if (mobileSyncPayload == null) {
			mobileSyncPayload = new IData[0];
		}

		IData inputPayload = IDataFactory.create();
		IDataCursor c = inputPayload.getCursor();
		IDataUtil.put(c, KEY_SYNC_PAYLOAD, mobileSyncPayload);
		c.destroy();

		IData[] outputPayload = null;
		MobileSyncParams syncParams = new MobileSyncParams();
		MobileSyncComponent msc = null;
		Status globalStatus = null;
		long globalVersionNumber = -1;

		// Initialize the MobileSyncParams object.
		syncParams.setIData(mobileSyncParams);
		String mscAlias = syncParams.getMscAlias();
		long lastVersion = syncParams.getlastVersion();
		IData filterData = syncParams.getFilter();

		// The response echoes the client's lastVersion unless processing produces a newer one or
		// the value is below 1.
		globalVersionNumber = lastVersion;

		SyncStore syncStore = null;

		// The app name, version and device id come from the HTTP request headers, reached through
		// transport, then http, then requestHdrs.
		IData transportInfo = runService("pub.flow:getTransportInfo",
				IDataFactory.create());
		IDataMap tiMap = new IDataMap(transportInfo);
		IData ti = tiMap.getAsIData("transport");
		tiMap = new IDataMap(ti);
		IData httpprotocol = tiMap.getAsIData("http");
		tiMap = new IDataMap(httpprotocol);
		IData headers = tiMap.getAsIData("requestHdrs");
		tiMap = new IDataMap(headers);

		String appName = tiMap.getAsString("Mobile-Application-Name");
		String appVersion = tiMap
				.getAsString("Mobile-Application-Version");
		String deviceId = tiMap
				.getAsString("Mobile-Device-Id");

		try {
			if (deviceId != null && deviceId.length() > 0) {
				IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_REQUEST_DEVICE_ID, new Object[] { deviceId });
			}

			msc = MobileSupportManager.getInstance().getMobileSyncComponent(
					mscAlias);
			syncStore = MobileSupportManager.getInstance().getSyncStore();

			Set<SyncMessage> syncRequests = DataSyncUtil
					.convertIDataToSyncRequest(mobileSyncPayload, msc);

			// Drop messages that carry no unique id
			Iterator<SyncMessage> messageIterator = syncRequests.iterator();
			// Messages without a UID are removed and logged before any processing. Later size
			// checks count only the messages that remain.
			while (messageIterator.hasNext()) {
				SyncMessage msg = messageIterator.next();

				if (msg.getUID() == null
						|| msg.getUID().length() == 0) {
					messageIterator.remove();
					IMobileDataSyncLogger.coreLogger.error(
							DataSyncConstants.LOG_SYNCIMPL_NO_UID, new Object[] { msg });

				}
			}

			/**
             * If the request did not come over HTTP and application name && application version
             * && device id == null, then it means it's a push from custom querying logic. 
             * Validate MSC, update sync store tables
             */
            if (httpprotocol==null && appName==null && appVersion==null && deviceId==null) {
                /**
                 * If MSC is disabled dont go ahead. Exit !!!
                 */
                if (msc.isEnabled()) {
                    // Writes happen only for an enabled component. A disabled one is skipped
                    // without any error.
                    WriteOnlyClient client = new WriteOnlyClient();
                    client.updateSyncStoreForDBNotification(syncRequests, syncStore);
                }
                
                // This early return skips the response keys, so a push gets no outputParams or
                // outputPayload. The finally block still removes the inputs.
                return;
            }
              
            // This runs only for client requests. A failure throws MobileServerException, which
            // maps to MOBILE_CLIENT_VALIDATION_FAILURE.
            validateRequest(appName, appVersion, mscAlias);
			
			Filter filter = new Filter(msc, filterData);

			// With an invalid filter, processing goes on without a filter as long as there are
			// messages to write. With nothing to write, the exception lands in the generic catch,
			// which keeps the filter status.
			if (!filter.validate()) {
				globalStatus = Status.MOBILE_CLIENT_INVALID_FILTER;
				filter = null;
				if (syncRequests.size() == 0)
					throw new Exception("Invalid Filter");
			}

			ReadWriteClient client = new ReadWriteClient();

			client.process(lastVersion, syncRequests, syncStore, msc, filter);

			// An invalid-filter status takes precedence over whatever the client reports.
			if (globalStatus != Status.MOBILE_CLIENT_INVALID_FILTER)
				globalStatus = client.getGlobalStatus();
			outputPayload = client.getPayload();
			globalVersionNumber = client.getVersionNumber();
		} catch (MobileServerException mse) {
			IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_SYNCIMPL_VALIDATION_ERROR, 
					new Object[] { mse.getMessage() }, mse);
			globalStatus = Status.MOBILE_CLIENT_VALIDATION_FAILURE;
		} catch (Exception ex) {
			// Unexpected errors are logged only at debug level. They become COMPLETE_FAILURE
			// unless a more specific status is already set.
			IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_EXCEPTION, new Object[] { ex });
			if (globalStatus != Status.MOBILE_CLIENT_INVALID_FILTER
					&& globalStatus != Status.MOBILE_CLIENT_VALIDATION_FAILURE)
				globalStatus = Status.MOBILE_CLIENT_COMPLETE_FAILURE;
		} finally {
			// The inputs are removed on every path, including the early return and failures.
			removePipeline(pipelineMap);
		}

		IData parameters = IDataFactory.create();
		IDataUtil
				.put(parameters.getCursor(), KEY_SYNC_STATUS_CODE, globalStatus
						.toString());

		// A version below 1, such as the initial -1 or a lastVersion of 0 echoed back after a
		// failure, is replaced with the store's head version, but only when the store was
		// obtained.
		if (globalVersionNumber < 1 && syncStore != null) {
			globalVersionNumber = syncStore.getHeadVersion(mscAlias);
		}

		IDataUtil.put(parameters.getCursor(),
				KEY_SYNC_CURRENT_VERSION_NUMBER, globalVersionNumber);

		pipelineMap.put(KEY_SYNC_RESPONSE, parameters);
		// outputPayload stays null whenever the client did not finish processing.
		pipelineMap.put(KEY_SYNC_RESPONSE_PAYLOAD, outputPayload);

	}

	/**
	 * Perform a Refresh operation for the Mobile Sync Component specified in
	 * the input
	 * 
	 * @param pipeline
	 *            Input: mscName.
	 * 
	 * @throws Exception
	 */
	public static final void refresh(IData pipeline) throws Exception {
		String mscName = IDataUtil.getString(pipeline.getCursor(),
				"mscName");
		MobileSyncComponent syncComponent = MobileSupportManager.getInstance()
				.getMobileSyncComponent(mscName);

		// Refresh applies only to components that store business data. Otherwise it logs an error
		// and returns normally.
		if (syncComponent.isStoreBusinessData()) {
			BackendStore beStore = new BackendStore(syncComponent);
			SyncStore syncStore = MobileSupportManager.getInstance()
					.getSyncStore();
			RefreshClient client = new RefreshClient(syncComponent, syncStore,
					beStore);
			client.process();
		} else {
			IMobileDataSyncLogger.coreLogger.error(
					DataSyncConstants.REFRESH_OPER_NOT_VALID, new Object[] { mscName });
		}
	}

	/**
	 * Sync admin function to initialize the sync engine
	 * 
	 * @param pipeline
	 *            not used.
	 * 
	 * @throws Exception
	 */
	public static final void init(IData pipeline) throws Exception {
		Setup.init();
	}

	/**
	 * Sync admin function to shutdown the sync engine
	 * 
	 * @param pipeline
	 *            not used.
	 * 
	 * @throws Exception
	 */
	public static final void shutdown(IData pipeline) throws Exception {
		Setup.shutdown();
	}

	/**
	 * Invokes a service.
	 */
	private static IData runService(String operation, IData input)
			throws Exception {
		NSName nsName = NSName.create(operation);
		// The name is resolved through the current namespace before the service is invoked.
		return Service.doInvoke(Namespace.current().getNode(nsName).getNSName(), input);
	}

	/**
	 * Removes the Sync parameters and payload from the pipeline
	 * 
	 * @param pipelineMap
	 */
	private static void removePipeline(IDataMap pipelineMap) {
		pipelineMap.remove(KEY_SYNC_PARAM);
		pipelineMap.remove(KEY_SYNC_PAYLOAD);
	}

	/**
	 * The app is checked against this single alias only.
	 */
	private static void validateRequest(String appName, String appVersion,
			String mscAlias) throws MobileServerException {
		List<String> list = new ArrayList<String>();
		list.add(mscAlias);
		MobileApp app = new MobileApp(appName, appVersion, list);
		MobileAppManager.getInstance().validateRequestParams(app);
	}
}
