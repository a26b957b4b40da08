/*
 * Converts between the IData row arrays exchanged with sync services and sets of SyncMessage, and
 * compares rows regardless of key and array order. Both conversion methods key each row by a UID
 * that computeUID builds from the component's row identifier fields. getIDataFromUID turns a UID
 * back into a partial row, and syncMessageToIData writes a message in the row-entry layout that
 * the converters read. areEqual has getSortedIData rearrange the second document to match the
 * first, then lets IDataUtil.equals compare them.
 */
package com.zallador.mobile.datasync;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.mobile.datasync.store.Status;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.IDataWmPathProcessor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.JavaWrapperType;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/***
 * This class contains generic utility methods used by the Mobile Support
 * product.
 */
public class DataSyncUtil {
	/***
	 * Converts an IData[] to a Set<SyncMessage>
	 */
	public static Set<SyncMessage> convertIDataToSyncResponse(
			IData[] outputSyncData, MobileSyncComponent msc) {
		// A LinkedHashSet keeps rows in input order and does not add a message equal, by
		// SyncMessage.equals, to one already present.
		Set<SyncMessage> syncMessages = new LinkedHashSet<SyncMessage>();

		if (outputSyncData != null) {
			for (int i = 0; i < outputSyncData.length; i++) {

				// NOTE: Each entry in outputSyncData[] corresponds to one row

				IDataMap map = new IDataMap(outputSyncData[i]);
				IData mDataRow = map.getAsIData(DataSyncConstants.MDATAROW);
				String status = map.getAsString(DataSyncConstants.ROW_STATUS);

				String uid = computeUID(mDataRow, msc);
				// A row whose identifier fields are all blank is dropped and logged at info level.
				// convertIDataToSyncRequest instead falls back to the row's stored uid.
				if (uid != null) {
					SyncMessage syncMessage = new SyncMessage(uid,
							msc.getMscAlias());
					syncMessage.setStatus(Status.getEnumForValue(status));
					syncMessage.setData(mDataRow);
					syncMessages.add(syncMessage);
				} else {
					IMobileDataSyncLogger.coreLogger.info(
							DataSyncConstants.UID_IS_NULL,
							new Object[] { msc.getMscAlias(), mDataRow });
				}
			}
		}
		return syncMessages;
	}

	/***
	 * Converts the IData[] passed in to a Set<SyncMessage>.
	 */
	public static Set<SyncMessage> convertIDataToSyncRequest(
			IData[] inputPayload, MobileSyncComponent msc) {
		Set<SyncMessage> syncMessages = new LinkedHashSet<SyncMessage>();
		if (inputPayload != null) {
			for (int i = 0; i < inputPayload.length; i++) {

				// NOTE: Each entry in inputPayload[] corresponds to one row

				IDataMap map = new IDataMap(inputPayload[i]);
				IData mDataRow = map.getAsIData(DataSyncConstants.MDATAROW);
				String actionId = map.getAsString(DataSyncConstants.ACTION_ID);
				Action actionE = Action.toAction(actionId);

				String uid = computeUID(mDataRow, msc);
				// When no identifier field has a value, the row's own uid entry is used instead.
				// That entry may be absent, so the message can carry a null UID.
				if (uid == null) {
					IMobileDataSyncLogger.coreLogger.debug(
							DataSyncConstants.UID_COULD_NOT_BE_COMPUTED,
							new Object[] { msc.getMscAlias(), mDataRow });
					uid = map.getAsString(DataSyncConstants.UID);
				}
				SyncMessage syncMessage = new SyncMessage(uid,
						msc.getMscAlias());
				syncMessage.setData(mDataRow);
				syncMessage.setChangeType(actionE);
				syncMessages.add(syncMessage);
			}
		}
		return syncMessages;
	}

	/***
	 * Computes the UID for an IData row given the MobileSyncComponent.
	 */
	public static String computeUID(IData row, MobileSyncComponent msc) {
		// The UID joins one value per identifier path with DATA_DELIMITER, using an empty string
		// for a missing or blank value, and is null only when every value is blank. With
		// identifiers "id,name" and the row {id=7, name=" "}, the result is "7;;".
		StringBuffer uid = null;
		Object value;
		String rowIdentifier = msc.getRowIdentifiers();
		StringTokenizer st = new StringTokenizer(rowIdentifier,
				DataSyncConstants.ROW_DELIMITER);
		boolean valueFound = false;
		while (st.hasMoreTokens()) {
			String path = st.nextToken();
			value = IDataWmPathProcessor.getNode(row, path);
			// A value is tested after trimming but appended as it is, so " 7" stays " 7".
			// Non-string values contribute their toString() form.
			if (value != null && value.toString().trim().length() != 0) {
				valueFound = true;
			} else {
				value = "";
			}
			if (uid == null) {
				uid = new StringBuffer(value.toString());
			} else {
				uid.append(DataSyncConstants.DATA_DELIMITER);
				uid.append(value);
			}
		}
		// If the identifier list has no tokens, uid is still null here and valueFound is false, so
		// null is returned rather than dereferenced.
		if (!valueFound) {
			IMobileDataSyncLogger.coreLogger.debug(
					DataSyncConstants.UNIQUE_FIELDS_NOT_FOUND_IN_DATA,
					new Object[] { rowIdentifier, msc.getMscAlias() });
			return null;
		}
		return uid.toString();
	}

	/**
	 * uid must be non-null. Values are paired with identifier keys by position, giving a flat row
	 * keyed by the identifier paths.
	 */
	public static IData getIDataFromUID(String uid, MobileSyncComponent msc) {
		IDataMap map = new IDataMap();
		String[] uidArray = uid.split(DataSyncConstants.DATA_DELIMITER);
		String rowIdentifier = msc.getRowIdentifiers();
		String docType = msc.getDocType();
		NSRecord dt = (NSRecord) Namespace.current().getNode(docType);

		StringTokenizer st = new StringTokenizer(rowIdentifier,
				DataSyncConstants.ROW_DELIMITER);
		int i = 0;
		while (st.hasMoreTokens()) {
			String key = st.nextToken();
			String value = "";
			// String.split drops trailing empty strings, so "7;;" yields only ["7"]. This guard
			// gives the second key an empty value instead of an index error.
			if (i < uidArray.length) {
				value = uidArray[i++];
			}
			// If docType resolves to no node, dt is null and every key keeps its raw string.
			NSField field = dt == null ? null : dt.getFieldByName(key);
			if (field != null) {
				// Object fields are converted to their wrapper type, and a failed conversion
				// leaves the key out of the map. String fields keep the raw string, and any other
				// type is skipped. A key that is no top-level field keeps the raw string too.
				if (field.getType() == NSField.FIELD_OBJECT) {
					try {
						map.put(key, JavaWrapperType.valueOf(field
								.getJavaWrapperType(), value));
					} catch (Exception e) {
						IMobileDataSyncLogger.coreLogger
								.debug(
										DataSyncConstants.COULD_NOT_CONSTRUCT_JAVAWRAPPERTYPE,
										new Object[] { key,
												field.getJavaWrapperTypeString() },
										e);
					}
				} else if (field.getType() == NSField.FIELD_STRING) {
					map.put(key, value);
				}
			} else
				map.put(key, value);
		}
		return map.getIData();
	}

	/**
	 * A missing change type or status is written as an empty string rather than null.
	 */
	public static IData syncMessageToIData(SyncMessage msg) {
		IDataMap syncResponse = new IDataMap();
		syncResponse.put(DataSyncConstants.MDATAROW, msg.getData());
		syncResponse.put(DataSyncConstants.UID, msg.getUID());
		syncResponse
				.put(
						DataSyncConstants.ACTION_ID,
						msg.getChangeType() == null ? "" : msg.getChangeType()
								.toNumber());
		syncResponse.put(DataSyncConstants.ROW_STATUS, msg.getStatus() == null ? ""
				: msg.getStatus().toString());

		return syncResponse.getIData();
	}

	@SuppressWarnings("unchecked")
	public static boolean areEqual(IData data1, IData data2) {
		// Two null documents are equal, and a null is never equal to a document.
		if (data1 == null && data2 == null) {
			return true;
		}
		if (data1 == null || data2 == null) {
			return false;
		}
		data2 = getSortedIData(data1, data2);
		return IDataUtil.equals(data1, data2);
	}

	@SuppressWarnings("unchecked")
	private static IData getSortedIData(IData data1, IData data2) {

		IDataCursor cursor1 = data1.getCursor();
		IDataCursor cursor2 = data2.getCursor();

		IDataMap sortedMap2 = new IDataMap();

		// walk the keys of data1
		while (cursor1.next()) {
			String key1 = cursor1.getKey();

			// matching key
			Object value2 = IDataUtil.get(cursor2, key1);

			// Arrays reached through value1 are sorted in place, so this equality check can
			// reorder the caller's data1. The value is read at the cursor, because a lookup by key
			// would move it back to the first occurrence of a repeated key.
			Object value1 = cursor1.getValue();
			if (value2 != null) {
				if (value1 instanceof IData && value2 instanceof IData) {
					value2 = getSortedIData((IData) value1, (IData) value2);
				} else if (value1 instanceof IData[]
						&& value2 instanceof IData[]) {
					IData[] nestedData1 = (IData[]) value1;
					IData[] nestedData2 = (IData[]) value2;
					// Arrays of different lengths are left as they are, since they cannot compare
					// equal.
					if (nestedData1.length != nestedData2.length) {
						value2 = nestedData2;
					} else {
						// Each side is reordered by a key taken from the other side's elements, so
						// both arrays follow the same field.
						value2 = sortIDataArray(value2, nestedData1, nestedData2);
						value1 = sortIDataArray(value1, nestedData2, nestedData1);
					}
				} else if (value1 instanceof Integer[][]
						&& value2 instanceof Integer[][]) {
					// Two-dimensional arrays are sorted only when they differ, and then by the
					// first element of each row.
					if (!_equals((Integer[][]) value2, (Integer[][]) value1)) {
						sort((Integer[][]) value1);
						sort((Integer[][]) value2);
					}
				} else if (value1 instanceof String[][]
						&& value2 instanceof String[][]) {
					if (!_equals((String[][]) value2, (String[][]) value1)) {
						sort((String[][]) value1);
						sort((String[][]) value2);
					}
				} else if (value1 instanceof Double[][]
						&& value2 instanceof Double[][]) {
					if (!_equals((Double[][]) value2, (Double[][]) value1)) {
						sort((Double[][]) value1);
						sort((Double[][]) value2);
					}
				} else if (value1 instanceof Long[][]
						&& value2 instanceof Long[][]) {
					if (!_equals((Long[][]) value2, (Long[][]) value1)) {
						sort((Long[][]) value1);
						sort((Long[][]) value2);
					}
				} else if (value1 instanceof Float[][]
						&& value2 instanceof Float[][]) {
					if (!_equals((Float[][]) value2, (Float[][]) value1)) {
						sort((Float[][]) value1);
						sort((Float[][]) value2);
					}
				} else if (value1 instanceof Object[]
						&& value2 instanceof Object[]) {
					if (!Arrays.equals((Object[]) value1, (Object[]) value2)) {
						try {
							Arrays.sort((Object[]) value1);
							Arrays.sort((Object[]) value2);
						} catch (RuntimeException e) {
							// null or non-comparable elements: left unsorted, the arrays compare unequal
						}
					}
				}
			}
			sortedMap2.put(key1, value2);

		}
		cursor1.destroy();
		cursor2.destroy();

		cursor2 = data2.getCursor();
		// add the keys of data2 that data1 does not have
		while (cursor2.next()) {
			String key2 = cursor2.getKey();
			if (!sortedMap2.containsKey(key2)) {
				Object value2 = IDataUtil.get(cursor2, key2);
				sortedMap2.put(key2, value2);
			}
		}
		cursor2.destroy();

		return sortedMap2.getIData();
	}

	/**
	 * Tries the first key of each element of nestedData1 in turn until
	 * IDataUtil.sortIDataArrayByKey returns a result, then uses that sorted array. For nestedData1
	 * [{id=2},{id=1}], the key tried first is id.
	 */
	private static Object sortIDataArray(Object original, IData[] nestedData1,
			IData[] nestedData2) {
		IData[] sortedData2 = new IData[nestedData2.length];
		for (int i = 0; i < nestedData1.length; i++) {
			IDataCursor nestedcur1 = nestedData1[i].getCursor();
			String key1 = nestedcur1.next() ? nestedcur1.getKey() : null;
			nestedcur1.destroy();
			if (key1 != null) {
				sortedData2 = IDataUtil.sortIDataArrayByKey(nestedData2, key1,
						0, false);
				if (sortedData2 != null)
					break;
			}
		}
		// With empty arrays the loop never runs and sortedData2 has length zero, so the original
		// is returned.
		if (sortedData2 != null && sortedData2.length > 0) {
			original = sortedData2;
		}
		return original;
	}

	private static <T> boolean _equals(T[][] obj1, T[][] obj2) {
		return Arrays.equals(obj2, obj1);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Comparable<T>> void sort(T[][] obj) {
		Arrays.sort(obj, new Comparator<T[]>() {
			public int compare(T[] first, T[] second) {
				return first[0].compareTo(second[0]);
			}
		});
	}

	// Saves the Mobile Support package's cache configuration file as the
	// current configuration, copying it to the system folder.
	public static boolean initMobileSupportCacheConfiguration()
			throws IOException {

		// get the cache configuration file path
		File configurationDirectory = ServerAPI
				.getPackageConfigDir("WmMobileSupport");
		File cacheConfigurationFile = new File(configurationDirectory,
				"ZallaDor-IS-MobileSupport.xml");

		// register the caches
		boolean copyToSysFolder = true;
		// The method returns true whenever it returns, so a failed save reaches callers only as a
		// thrown exception.
		CacheManagerUtil.saveConfiguration(cacheConfigurationFile,
				copyToSysFolder);
		return true;
	}

}
