/*
 * Runs one read-write sync pass for a device: applies its requests through a Synchronizer, gathers
 * store updates newer than the device's last version, optionally narrows those updates with a
 * Filter, and merges both into one IData payload. process must run before the getters are read;
 * until then they return null, zero and null. Results are kept in fields, so an instance holds
 * only the outcome of its most recent call.
 */
package com.zallador.mobile.datasync.clients;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.DataSyncUtil;
import com.zallador.mobile.datasync.Filter;
import com.zallador.mobile.datasync.Synchronizer;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.mobile.datasync.store.Status;
import com.zallador.mobile.datasync.store.SyncStore;
import com.wm.data.IData;

import java.util.Set;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

public class ReadWriteClient {

	private IData[] payload;
	private long globalVersionNumber;
	private Status globalStatus;

	public long getVersionNumber() {
		return globalVersionNumber;
	}

	public Status getGlobalStatus() {
		return globalStatus;
	}

	public IData[] getPayload() {
		return payload;
	}

	public void process(long lastVersion, Set<SyncMessage> syncRequests,
			SyncStore syncStore, MobileSyncComponent msc, Filter filter) {
		IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_CLIENT_START, new Object[] { syncRequests.size(),
				lastVersion, this });
		// Running maximum of response versions, seeded with the device's version so it never drops
		// below it; e.g. lastVersion 10 with responses at 7, 12 and 11 ends at 12, and no
		// responses leaves 10.
		long globalVersionNumber = lastVersion;
		Synchronizer synchronizer = new Synchronizer(syncStore);

		try {
			Set<SyncMessage> syncResponses = synchronizer.synchronize(
					syncRequests, lastVersion, msc);
			Set<SyncMessage> filteredResponses = synchronizer.getUpdates(
					lastVersion, msc);
			// A null filter or one of size zero leaves the updates untouched.
			if (filter != null && filter.getFilterSize() > 0) {
				filteredResponses = filter.applyFilter(filteredResponses);
			}
			// Both result sets merge into one, so an update equal by SyncMessage.equals to a sync
			// response is not added twice.
			syncResponses.addAll(filteredResponses);
			IData[] outputPayload = new IData[syncResponses.size()];
			int i = 0;
			for (SyncMessage res : syncResponses) {

				outputPayload[i++] = DataSyncUtil.syncMessageToIData(res);
				globalVersionNumber = res.getVersion() > globalVersionNumber ? res
						.getVersion() : globalVersionNumber;
			}
			// Fields are written only after the whole loop finishes, so a partly built payload is
			// never published.
			this.globalVersionNumber = globalVersionNumber;
			this.payload = outputPayload;
			this.globalStatus = Status.MOBILE_CLIENT_PARTIAL_FAILURE;
			IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_CLIENT_END, new Object[] { this, Long.valueOf(
					lastVersion), syncRequests.size(), filteredResponses.size() });

		} catch (Exception e) {
			// Any failure discards the payload and reports the caller's lastVersion back
			// unchanged.
			payload = null;
			this.globalVersionNumber = lastVersion;
			this.globalStatus = Status.MOBILE_CLIENT_COMPLETE_FAILURE;
		}

	}
}
