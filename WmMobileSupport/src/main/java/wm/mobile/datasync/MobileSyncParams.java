/*
 * Carries one sync request's last version, sync component alias and optional filter between a
 * pipeline and Java code. setIData reads the three values from a pipeline, the accessors expose or
 * replace them, and getIData writes them back under the same keys.
 */
package wm.mobile.datasync;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;

/**
 * This class has the setter,getter and wrapper methods for Mobile params.
 * 
 */
public class MobileSyncParams {
	private long lastVersion;
	private String mscAlias;
	private IData filter;

	public final static int UPLOAD = 0;
	public final static int DOWNLOAD = 1;

	public void setIData(IData pipeline) throws ValidationException{
		IDataMap map = new IDataMap(pipeline);
		// A request without lastVersion starts from version 0.
		lastVersion = ValidationsUtil.getLong(map,"lastVersion","lastVersion", 0L);
		// The alias is trimmed, so surrounding spaces never reach the component lookup.
		mscAlias = ValidationsUtil.getString(map,"mscAlias").trim();
		// The filter is optional and stays null when absent.
		filter = ValidationsUtil.getIData(map,"filter","filter",null);

	}

	public IData getIData() {
		IDataMap map = new IDataMap();
		map.put("lastVersion", lastVersion);
		map.put("mscAlias", mscAlias);
		map.put("filter", filter);
		return map.getIData();
	}

	// ------------getter and setters:
	public long getlastVersion() {
		return lastVersion;
	}

	public void setlastVersion(long lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getMscAlias() {
		return mscAlias;
	}

	public void setMscAlias(String mscAlias) {
		this.mscAlias = mscAlias;
	}

	public IData getFilter() {
		return filter;
	}

	public void setFilter(IData filter) {
		this.filter = filter;
	}

}
