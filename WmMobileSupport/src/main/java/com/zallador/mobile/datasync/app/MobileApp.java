/*
 * Holds one mobile app, identified by its name and version joined with '#', plus the aliases of
 * the sync components chosen for it. validateAndSetMscs turns a ';'-separated string into the
 * alias list, keeping each known alias once, and initSelectedMscs builds that string from an
 * array. getIData exports the app as IData, and equals and hashCode compare only the id.
 */
package com.zallador.mobile.datasync.app;

import com.zallador.mobile.datasync.msc.MobileSupportManager;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

public class MobileApp
{
  String appName;
  String appVersion;
  String appId;
  List<String> mscs;
  
  /**
   * Leaves every field null, including mscs and appId; lookups in MobileAppHandler set only the
   * id.
   */
  public MobileApp() {
  }
  
  /**
   * appId is derived here and in the three-argument constructor only; setAppName and setAppVersion
   * leave it unchanged, so it can drift from them.
   */
  public MobileApp(String appName, String appVersion) {
    this.appName = appName;
    this.appVersion = appVersion;
    this.appId = appName + "#" + appVersion;
  }
  
  public MobileApp(String appName, String appVersion, List<String> mscs) {
    this.appName = appName;
    this.appVersion = appVersion;
    this.appId = appName + "#" + appVersion;
    this.mscs = mscs;
  }
  
  /**
   * Replaces any earlier list. For "a;b;;a;x", StringTokenizer yields a, b, a, x: a and b are
   * checked, the second a is skipped, and x is kept only if known. An unknown name is still
   * recorded as seen, so a repeat of it logs no second warning.
   */
  public void validateAndSetMscs(String selectedMscs)
  {
    StringTokenizer mscsTokens = new StringTokenizer(selectedMscs, ";");
    
    this.mscs = new ArrayList<String>();
    // names already seen, each enclosed in ';' so that one name never matches part of another
    StringBuffer mscLists = new StringBuffer(";");
    String mscName = "";
    while (mscsTokens.hasMoreTokens()) {
      mscName = mscsTokens.nextToken();
      // The blank test trims, but the name is compared and stored untrimmed, and matching is
      // case-sensitive.
      if ((mscName.trim().length() > 0) && (mscLists.indexOf(";" + mscName + ";") == -1)) {
        mscLists.append(mscName).append(";");
        if (isMscValid(mscName)) {
          this.mscs.add(mscName);
        }
      }
    }
  }
  
  /**
   * ["a","b"] gives "a;b;"; null gives "", which leaves validateAndSetMscs with an empty list.
   */
  public String initSelectedMscs(String[] mscs)
  {
    String selectedMscs = "";
    if (mscs != null) {
      for (int i = 0; i < mscs.length; i++) {
        selectedMscs = selectedMscs + mscs[i] + ";";
      }
    }
    return selectedMscs;
  }
  

  /**
   * Builds a probe holding only the alias and relies on contains, and so on
   * MobileSyncComponent.equals, to find it among the registered components.
   */
  protected boolean isMscValid(String mscName)
  {
    MobileSyncComponent msc = new MobileSyncComponent();
    msc.setMscAlias(mscName);
    if (!MobileSupportManager.getInstance().getMscList().contains(msc))
    {


      IMobileDataSyncLogger.coreLogger.warn("0701.016", new Object[] { mscName });
      return false;
    }
    return true;
  }
  
  /**
   * mscs must be set before this call; aliases keep their list order, each in its own record under
   * "mscAlias".
   */
  public IData getIData() {
    IDataMap map = new IDataMap();
    map.put("appName", this.appName);
    map.put("appVersion", this.appVersion);
    IData[] mscArr = new IData[this.mscs.size()];
    for (int i = 0; i < this.mscs.size(); i++) {
      IData msc = IDataFactory.create();
      IDataUtil.put(msc.getCursor(), "mscAlias", this.mscs.get(i));
      mscArr[i] = msc;
    }
    map.put("mscs", mscArr);
    return map.getIData();
  }
  
  public String getAppName() {
    return this.appName;
  }
  
  public void setAppName(String appName) {
    this.appName = appName;
  }
  
  public String getAppVersion() {
    return this.appVersion;
  }
  
  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }
  
  public String getMobileAppID() {
    return this.appId;
  }
  
  public void setMobileAppID(String appId) {
    this.appId = appId;
  }
  
  /**
   * Hashes appId alone, consistent with equals, so apps differing only in components collide and
   * compare equal.
   */
  @Override
  public int hashCode()
  {
    return this.appId.hashCode();
  }
  
  public List<String> getMscs() {
    return this.mscs;
  }
  
  public void setMscs(List<String> mscs) {
    this.mscs = mscs;
  }
  



  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    MobileApp other = (MobileApp)obj;
    if (this.appId == null) {
      if (other.appId != null)
        return false;
    } else if (!this.appId.equals(other.appId))
      return false;
    return true;
  }
}
