/*
 * Sends sync records to, and reads them from, the upload and download services configured on a
 * mobile sync component, running them through runService. Each call wraps its input in IData,
 * reads the outputSyncData array from the reply and converts it into SyncMessage objects with
 * DataSyncUtil.
 */
package com.zallador.mobile.datasync.store;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.DataSyncUtil;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.util.IDataMap;
import com.wm.data.IData;

import java.util.Set;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

public class BackendStore extends ISServiceInvoker {

	private MobileSyncComponent msc;

	public BackendStore(MobileSyncComponent msc) {
		this.msc = msc;
	}

	public SyncMessage save(SyncMessage request) throws Exception {
		// construct the map and call the service to update a single record
		IDataMap map = new IDataMap();

		Action action = request.getChangeType(); 
		IData mDataRow = request.getData();

		// For a delete, the row sent is rebuilt from the UID by DataSyncUtil rather than taken
		// from the request data.
		if (action == Action.DELETE) {
			IMobileDataSyncLogger.coreLogger.trace(DataSyncConstants.GET_DATA_FOR_DELETE, request.getUID());
			mDataRow = DataSyncUtil.getIDataFromUID(request.getUID(), msc);
		}

		map.put("mDataRow", mDataRow);
		// actionId is the numeric code, for example "2" for UPDATE.
		map.put("actionId", action.toNumber());

		IDataMap inputMap = new IDataMap();
		// The service receives a one-element inputSyncData array holding this single record.
		inputMap.put("inputSyncData", new IData[] { map.getIData() });

		// execute the service
		String service = msc.getUploadService();
		IData output = runService(service, inputMap.getIData());

		IDataMap osdMap = new IDataMap(output);
		IData[] osd = osdMap.getAsIDataArray("outputSyncData");

		Set<SyncMessage> syncResponse = DataSyncUtil.convertIDataToSyncResponse(osd, msc);

		// Only the first message the set's iterator yields is returned; its change type is forced
		// to the requested action, and a delete returns no data. An empty reply yields null.
		if (syncResponse.iterator().hasNext()) {
			SyncMessage msg = syncResponse.iterator().next();
			msg.setChangeType(action);
			if (action == Action.DELETE) {
				msg.setData(null);
			}
			return msg;
		}
		return null;
	}

	public void remove(SyncMessage request) throws Exception {
		throw new Exception("BackendStore#remove() Not implemented as save handles SyncRequest by passing to ESB solution.");
	}

	public SyncMessage get(String id) throws Exception {
		IDataMap map = new IDataMap();
		// fetchAll "no" with inputArgs built from the UID asks the download service for one
		// record; the first converted message, or null, is returned.
		map.put("fetchAll", "no");
		map.put("inputArgs", DataSyncUtil.getIDataFromUID(id, msc));

		IData outputSyncData = runService(msc.getDownloadService(), map.getIData());
		IDataMap osdMap = new IDataMap(outputSyncData);
		IData[] osd = osdMap.getAsIDataArray("outputSyncData");

		Set<SyncMessage> syncResponse = DataSyncUtil.convertIDataToSyncResponse(osd, msc);

		if (syncResponse.iterator().hasNext()) {
			return syncResponse.iterator().next();
		} else {
			return null;
		}
	}

	public Set<SyncMessage> getAll() throws Exception {
		IDataMap map = new IDataMap();
		map.put("fetchAll", "yes");
		IData outputSyncData = runService(msc.getDownloadService(), map.getIData());

		IDataMap osdMap = new IDataMap(outputSyncData);
		IData[] osd = osdMap.getAsIDataArray("outputSyncData");
		// A missing outputSyncData is only logged; the null array is still passed to the
		// converter.
		if (osd == null) {
			IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.OUTPUT_SYNC_DATA_NOT_PRESENT);
		}
		return DataSyncUtil.convertIDataToSyncResponse(osd, msc);
	}
}//end BackendStore
