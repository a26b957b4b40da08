/*
 * Holds one mobile sync component's configuration: alias, download and upload services, document
 * type, row identifiers, filter, conflict rule, state and whether it stores business data.
 * setIData fills and validates it from a pipeline and getIData writes it back out, while identity,
 * hashing and ordering rest on the alias alone.
 */
package com.zallador.mobile.datasync.msc;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import wm.mobile.datasync.exceptions.MobileServerException;

public class MobileSyncComponent implements Comparable<MobileSyncComponent> {
	
	private String mscAlias;
	private String downloadService;
	private String uploadService;
	private String docType;
	private StandardConflictResolutions conflictRule;
	private String rowIdentifiers;
	private String filter;
	private MobileSyncComponentStates mscState;
	private boolean storeBusinessData;

	/**
	 * Fields are assigned in turn and the whole object is checked last, so a failing check leaves
	 * earlier fields already overwritten. Strings read through ValidationsUtil are trimmed except
	 * storeBusinessData; filter defaults to empty and mscState to disabled.
	 */
	public void setIData(IData pipeline) throws ValidationException, MobileServerException{
		IDataMap map = new IDataMap(pipeline);
		mscAlias = ValidationsUtil.getString(map, "mscAlias", "mscAlias").trim();
		downloadService = ValidationsUtil.getString(map, "downloadService", "downloadService").trim();
		uploadService = ValidationsUtil.getString(map, "uploadService", "uploadService").trim();
		docType = ValidationsUtil.getString(map, "docType", "docType").trim();
		rowIdentifiers = ValidationsUtil.getString(map, "rowIdentifiers", "rowIdentifiers").trim();
		filter = ValidationsUtil.getString(map, "filter", "filter","").trim();
		String storeBusinessData = ValidationsUtil.getString(map, "storeBusinessData", "storeBusinessData", "false");
		ValidationsUtil.validateStringExistsInList("storeBusinessData", "storeBusinessData", storeBusinessData, new String[] {"true", "false", "on"});
		// Any accepted value other than "false" counts as true, so "on" gives true.
		this.storeBusinessData = storeBusinessData.equals("false") ? false : true;
		String conflictRuleString = ValidationsUtil.getString(map, "conflictRule", "conflictRule").trim();
		conflictRule = MobileSyncComponentValidation.validatenGetConflictRule(conflictRuleString);
		// The state is validated against the flag set just above, so this line must stay after it.
		mscState = MobileSyncComponentValidation.validatenMscState(this.storeBusinessData, map.getAsString("mscState", "disabled"));
		MobileSyncComponentValidation.validateMobileSyncComponent(this);
	}


	/**
	 * A null conflict rule or state is written out as an empty string.
	 */
	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("mscAlias", mscAlias);
		map.put("downloadService", downloadService);
		map.put("uploadService", uploadService);
		map.put("docType", docType);
		map.put("conflictRule", conflictRule != null ? conflictRule.getName():"");
		map.put("rowIdentifiers", rowIdentifiers);
		map.put("filter",filter);
		map.put("mscState", mscState != null ? mscState.getName():"");
		map.put("storeBusinessData", storeBusinessData);
		return map.getIData();
	}

	public String getMscAlias() {
		return mscAlias;
	}

	public void setMscAlias(String mscAlias) {
		this.mscAlias = mscAlias;
	}
	
	public String getDocType() {
		return docType;
	}
	
	public void setDocType(String docType) {
		this.docType = docType;
	}
	
	public String getDownloadService() {
		return downloadService;
	}
	
	public void setDownloadService(String downloadService) {
		this.downloadService = downloadService;
	}
	
	public String getUploadService() {
		return uploadService;
	}
	
	public void setUploadService(String uploadService) {
		this.uploadService = uploadService;
	}
	
	/**
	 * Gives the rule's display name, or empty when unset; getConflictType returns the constant
	 * itself.
	 */
	public String getConflictRule() {
		return conflictRule != null ? conflictRule.getName():"";
	}
	
	public StandardConflictResolutions getConflictType() {
		return conflictRule;
	}
	
	public String getRowIdentifiers() {
		return rowIdentifiers;
	}
	
	public void setRowIdentifiers(String rowIdentifiers) {
		this.rowIdentifiers = rowIdentifiers;
	}
	
	public String getFilter() {
		return filter;
	}
	
	/**
	 * Splits on commas without trimming, and StringTokenizer drops empty pieces: "a,,b" gives [a,
	 * b], "a, b" gives [a, " b"], and an empty filter gives an empty list.
	 */
	public List<String> getFilterAsList() {
		List<String> filterAsList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(filter, ",");
		while (st.hasMoreTokens()) {
			String f = st.nextToken();
			filterAsList.add(f);
		}
		return filterAsList;
	}
	
	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	/**
	 * True only for ENABLED; a SUSPENDED component counts as not enabled.
	 */
	public boolean isEnabled() {
		return mscState == MobileSyncComponentStates.ENABLED;
	}
	
	public MobileSyncComponentStates getMscState() {
		return mscState;
	}

	public void setMscState(MobileSyncComponentStates mscState) {
		this.mscState = mscState;
	}

	public boolean isStoreBusinessData() {
		return storeBusinessData;
	}

	public void setStoreBusinessData(boolean storeBusinessData) {
		this.storeBusinessData = storeBusinessData;
	}
	
	/**
	 * hashCode, equals and compareTo use only mscAlias, so two components with the same alias
	 * match whatever their other fields; hashCode and compareTo need a non-null alias, while
	 * equals treats two null aliases as equal.
	 */
	@Override
	public int hashCode() {
		return mscAlias.hashCode();
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MobileSyncComponent other = (MobileSyncComponent) obj;
		if (mscAlias == null) {
			if (other.mscAlias != null)
				return false;
		} else if (!mscAlias.equals(other.mscAlias))
			return false;
		return true;
	}


	@Override
	public int compareTo(MobileSyncComponent other) {
		return mscAlias.compareTo(other.mscAlias);
	}
	
}
