/*
 * Narrows a set of sync messages to those whose record fields hold allowed values. The constructor
 * turns the supplied IData into a map from field name to allowed string values. For each record,
 * matches resolves each of those names against the component's document type and compares the
 * record's value. applyFilter passes every delete through and runs the match on the rest. validate
 * separately checks the map against the component's own filter field list; matches does not repeat
 * those checks.
 */
package com.zallador.mobile.datasync;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

public class Filter {

    /**
     * Field name to allowed values; a null value marks a key that takes no part in matching.
     */
    private HashMap<String, Vector<String>> filterMap = new HashMap<String, Vector<String>>();
    /**
     * Every key in input order, repeats included, so the invalid-filter log in validate can show a
     * repeat that the map collapsed.
     */
    private List<String> filterList = new Vector<String>();
    private MobileSyncComponent msc = null;
    /**
     * Set when a key appears twice in the input; validate then rejects the filter.
     */
    private boolean isDuplicate = false;

    public Filter(MobileSyncComponent msc, IData filterData) {
        this.msc = msc;
        createMap(filterData);
    }

    /**
     * Each non-null entry value is cast to an Object array, and its elements are stored as
     * strings. Null elements are kept as null, so a missing field can be listed as allowed. For a
     * repeated key, the later value wins in the map.
     */
    private void createMap(IData filterData) {
        if (filterData != null) {
            IDataMap dataMap = new IDataMap(filterData);
            Object[] array = dataMap.entrySet().toArray();
            for (Object obj : array) {
                if (obj instanceof IDataMap.IDataMapEntry) {
                    IDataMap.IDataMapEntry entry = (IDataMap.IDataMapEntry) obj;
                    String filterKey = entry.getKey();
                    filterList.add(filterKey);
                    if (entry.getValue() == null) {
                        filterMap.put(filterKey, null);
                    } else {
                        Object[] values = (Object[]) entry.getValue();
                        Vector<String> filterKeyValues = new Vector<String>();
                        for (Object val : values) {
                            if (val != null) {
                                filterKeyValues.add(val.toString());
                            } else {
                                filterKeyValues.add(null);
                            }
                        }
                        // Only checked in this branch, so a repeat whose later value is null
                        // replaces the earlier list without being flagged.
                        if (filterMap.containsKey(filterKey)) {
                            isDuplicate = true;
                        }
                        filterMap.put(filterKey, filterKeyValues);
                    }
                }
            }
        }
    }

    /**
     * Returns true only if at least one key has a value list and every such key matches; with no
     * keys, or only null-valued keys, it returns false. Example: filter {region:[EU,US], type:[*]}
     * gives true for region EU and false for region APAC, whatever type holds.
     */
    private boolean matches(IData bo) {
        NSRecord docType = (NSRecord) Namespace.current().getNode(msc.getDocType());
        Set<String> keys = filterMap.keySet();
        boolean match = false;
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String filterKey = it.next();
            // The field is found in the document type by name, then turned into a path so nested
            // fields can be read from the record; getNode follows only the first element of a
            // document list on the way.
            NSField nsField = docType.find(filterKey, null, true, true, true);
            String path = WmPathInfo.createPath(nsField);
            WmPathItem[] pathItems = WmPathInfo.parsePath(path);
            Object obj = MDSDataWmPathProcessor.getNode(bo, pathItems);
            Vector<String> valList = filterMap.get(filterKey);
            // A list holding just "*" accepts any value, including a missing one.
            if (valList != null && valList.size() == 1 && valList.contains("*")) {
                match = true;
                continue;
            }
            if (valList != null) {
                if (obj != null) {
                    // Values compare as strings, so a record value of 5 matches a filter value
                    // "5".
                    match = valList.contains(obj.toString());
                } else {
                    // A missing field matches only when the filter listed a null value.
                    match = valList.contains(obj);
                }
                if (match == false) {
                    return false;
                }
            }
        }
        return match;
    }

    /**
     * Deletes pass without a check; other messages with null data are dropped. The debug log
     * records the counts before and after filtering.
     */
    public Set<SyncMessage> applyFilter(Set<SyncMessage> updates) {
        Set<SyncMessage> filteredMessages = new HashSet<SyncMessage>();
        IData bo;
        Iterator<SyncMessage> it = updates.iterator();
        while (it.hasNext()) {
            SyncMessage res = it.next();
            if (res.getChangeType() == Action.DELETE) {
                filteredMessages.add(res);
                continue;
            }
            bo = res.getData();
            if (bo != null) {
                if (matches(bo)) {
                    filteredMessages.add(res);
                }
            }
        }
        IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_MATCH, new Object[] { updates.size(), filteredMessages.size(), "[" + msc.getFilter() + "]", msc.getMscAlias() });
        return filteredMessages;
    }

    /**
     * Returns false when keys repeat, when exactly one of the map and the component's filter
     * string is empty, or when the map's keys differ from the component's filter list. Example:
     * list [a, b] against keys {a, c} passes the size test but fails on b.
     */
    public boolean validate() {
        if (filterMap.size() > 0) {
            IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_SUPPLIED, new Object[] { filterMap.keySet() });
        }

        if (isDuplicate) {
            IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_FILTER_INVALID, new Object[] { filterList, "[" + msc.getFilter() + "]" });
            return false;
        }

        if (((filterMap.size() < 1) && (!msc.getFilter().equals(""))) || ((filterMap.size() > 0) && (msc.getFilter().equals("")))) {
            IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_FILTER_INVALID, new Object[] { filterMap.keySet(), "[" + msc.getFilter() + "]" });
            return false;
        }

        if (filterMap.size() > 0) {
            List<String> mscFilter = msc.getFilterAsList();
            if (mscFilter.size() != filterMap.keySet().size()) {
                IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_FILTER_INVALID, new Object[] { filterMap.keySet(), "[" + msc.getFilter() + "]" });
                return false;
            }

            for (String element : mscFilter) {
                if (!filterMap.containsKey(element)) {
                    IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_FILTER_INVALID, new Object[] { filterMap.keySet(), "[" + msc.getFilter() + "]" });
                    return false;
                }
            }
        }

        IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_FILTER_VALID, new Object[] { filterMap.keySet() });
        return true;
    }

    /**
     * Counts distinct keys, so a repeated key counts once.
     */
    public int getFilterSize() {
        return this.filterMap.size();
    }

}
