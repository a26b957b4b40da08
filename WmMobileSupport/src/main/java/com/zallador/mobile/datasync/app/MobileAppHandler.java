/*
 * Keeps the registry of mobile apps in a map keyed by "name#version" and mirrors it as XML-coded
 * IData in mobileApp.cnf. initializeMobileApp must run first: it fixes the file path and loads the
 * stored apps. Add, update and remove change the map, then rewrite the whole file from it. Public
 * mutators and lookups synchronize on the handler, but getMobileApps returns the live map.
 */
package com.zallador.mobile.datasync.app;

import com.zallador.mobile.datasync.msc.MobileSupportManager;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.data.IDataUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wm.mobile.datasync.exceptions.MobileServerException;

public class MobileAppHandler
{
  /**
   * Set by initializeMobileApp; every save writes to this path.
   */
  private String mobileAppConfigFile;
  /**
   * HashMap iteration order is unspecified, so the saved file and getAllmobileApps do not keep
   * insertion order.
   */
  private Map<String, MobileApp> mobileApps = new HashMap<String, MobileApp>();
  
  public void initializeMobileApp(File msconfDir) throws IOException, ValidationException {
    this.mobileAppConfigFile = msconfDir + File.separator + "mobileApp.cnf";
    File configFile = new File(this.mobileAppConfigFile);
    IDataXMLCoder coder = new IDataXMLCoder();
    IData oIData = null;
    // A missing or zero-length file loads nothing; the file is created on the first save.
    if (isFileExists(configFile)) {
      oIData = coder.readFromFile(configFile);
      setMobileAppsIData(oIData);
    }
  }
  
  private void setMobileAppsIData(IData idata) throws ValidationException
  {
    IDataMap map = new IDataMap(idata);
    IData[] mobileApps = map.getAsIDataArray("mobileApps");
    // A later entry with the same id replaces an earlier one.
    for (IData appIData : mobileApps) {
      IDataMap appIDataMap = new IDataMap(appIData);
      String appName = ValidationsUtil.getString(appIDataMap, "appName", "appName").trim();
      String appVersion = ValidationsUtil.getString(appIDataMap, "appVersion", "appVersion").trim();
      // Aliases in the file pass the same validity check as new ones, so aliases no longer
      // registered are dropped with a warning. A missing mscs array gives null, then "", then an
      // empty list.
      String[] mscs = getStringArr(appIDataMap.getAsIDataArray("mscs"));
      MobileApp mobileApp = new MobileApp(appName, appVersion);
      mobileApp.validateAndSetMscs(mobileApp.initSelectedMscs(mscs));
      this.mobileApps.put(mobileApp.getMobileAppID(), mobileApp);
    }
  }
  
  /**
   * Aliases are filtered before the existence check, so unknown aliases are dropped and logged,
   * not rejected.
   */
  public synchronized void addMobileApp(String appName, String appVersion, String selectedMscs) throws ValidationException, IOException, MobileServerException
  {
    MobileApp mobileApp = new MobileApp(appName, appVersion);
    mobileApp.validateAndSetMscs(selectedMscs);
    if (isAppExists(mobileApp)) {
      throw new MobileServerException(MobileAppHandler.class, "0701.002", new Object[] { mobileApp.getAppName(), mobileApp.getAppVersion() });
    }
    // The map changes before the write; if saveMobileAppSettings throws, the map still holds the
    // new app.
    this.mobileApps.put(mobileApp.getMobileAppID(), mobileApp);
    saveMobileAppSettings(getmobileAppsIData());
  }
  
  private IData getmobileAppsIData() {
    IDataMap map = new IDataMap();
    IData[] mobilleAppArr = new IData[this.mobileApps.size()];
    Iterator<Map.Entry<String, MobileApp>> apps = this.mobileApps.entrySet().iterator();
    int i = 0;
    while (apps.hasNext()) {
      Map.Entry<String, MobileApp> entry = apps.next();
      MobileApp mobileApp = entry.getValue();
      mobilleAppArr[i++] = mobileApp.getIData();
    }
    map.put("mobileApps", mobilleAppArr);
    return map.getIData();
  }
  
  private boolean isAppExists(MobileApp mobileApp)
  {
    return this.mobileApps.containsKey(mobileApp.getMobileAppID());
  }
  
  /**
   * For "crm" and "2", the probe id is "crm#2", the same form the constructors build.
   */
  public synchronized IData getmobileApp(String appName, String appVersion) throws ValidationException, MobileServerException
  {
    MobileApp app = new MobileApp();
    app.setMobileAppID(appName + "#" + appVersion);
    if (isAppExists(app)) {
      return this.mobileApps.get(app.getMobileAppID()).getIData();
    }
    throw new MobileServerException(MobileAppHandler.class, "0701.009", new Object[] { appName, appVersion });
  }
  

  public synchronized IData[] getAllmobileApps()
    throws ValidationException
  {
    IData[] mobileApps = new IData[this.mobileApps.size()];
    Iterator<Map.Entry<String, MobileApp>> apps = this.mobileApps.entrySet().iterator();
    int i = 0;
    while (apps.hasNext()) {
      Map.Entry<String, MobileApp> entry = apps.next();
      MobileApp mobileApp = entry.getValue();
      mobileApps[i++] = mobileApp.getIData();
    }
    return mobileApps;
  }
  
  public final synchronized void removemobileApp(String appName, String appVersion) throws ValidationException, IOException, MobileServerException
  {
    MobileApp app = new MobileApp();
    app.setMobileAppID(appName + "#" + appVersion);
    if (!isAppExists(app)) {
      throw new MobileServerException(MobileAppHandler.class, "0701.009", new Object[] { appName, appVersion });
    }
    this.mobileApps.remove(app.getMobileAppID());
    saveMobileAppSettings(getmobileAppsIData());
  }
  

  /**
   * The stored app is replaced whole, so its component list becomes exactly the validated
   * selectedMscs.
   */
  public final synchronized void updatemobileApp(String appName, String appVersion, String selectedMscs)
    throws ValidationException, IOException, MobileServerException
  {
    MobileApp mobileApp = new MobileApp(appName, appVersion);
    mobileApp.validateAndSetMscs(selectedMscs);
    if (!isAppExists(mobileApp)) {
      throw new MobileServerException(MobileAppHandler.class, "0701.009", new Object[] { mobileApp.getAppName(), mobileApp.getAppVersion() });
    }
    this.mobileApps.put(mobileApp.getMobileAppID(), mobileApp);
    saveMobileAppSettings(getmobileAppsIData());
  }
  
  /**
   * Checks a request against the registry, throwing at the first failure. The app must exist, the
   * request must name at least one component, and each requested alias must be in the stored app's
   * list and enabled. 0701.047 covers both a null app and an empty list.
   */
  public final synchronized void validateRequestParams(MobileApp mobileApp) throws MobileServerException
  {
    if (null == mobileApp) {
      throw new MobileServerException(MobileAppHandler.class, "0701.047");
    }
    if (!isAppExists(mobileApp)) {
      throw new MobileServerException(MobileAppHandler.class, "0701.009", new Object[] { mobileApp.getAppName(), mobileApp.getAppVersion() });
    }
    List<String> mscsToValidate = mobileApp.getMscs();
    if ((mscsToValidate == null) || (mscsToValidate.size() == 0)) {
      throw new MobileServerException(MobileAppHandler.class, "0701.047");
    }
    MobileApp realMobileApp = this.mobileApps.get(mobileApp.getMobileAppID());
    for (int i = 0; i < mscsToValidate.size(); i++) {
      // Tests the request's aliases against the stored app's list, not the request's own copy.
      if (!realMobileApp.getMscs().contains(mscsToValidate.get(i))) {
        throw new MobileServerException(MobileAppHandler.class, "0701.044", new Object[] { mobileApp.getAppName(), mobileApp.getAppVersion(), mscsToValidate.get(i) });
      }
      MobileSyncComponent msc = MobileSupportManager.getInstance().getMobileSyncComponent(mscsToValidate.get(i));
      if (!msc.isEnabled()) {
        throw new MobileServerException(MobileAppHandler.class, "0701.046", new Object[] { msc.getMscAlias() });
      }
    }
  }
  
  private void saveMobileAppSettings(IData data) throws IOException {
    IDataXMLCoder coder = new IDataXMLCoder();
    File configFile = new File(this.mobileAppConfigFile);
    // An empty file counts as missing here; createNewFile then changes nothing, and writeToFile
    // overwrites it.
    if (false == isFileExists(configFile)) {
      configFile.createNewFile();
    }
    coder.writeToFile(configFile, data);
  }
  
  public Map<String, MobileApp> getMobileApps() {
    return this.mobileApps;
  }
  
  /**
   * A zero-length file counts as missing, so initializeMobileApp skips loading it.
   */
  private static boolean isFileExists(File configFile)
  {
    return (configFile.exists()) && (configFile.length() != 0L);
  }
  
  /**
   * Each record's "mscAlias" string becomes one entry, in order; a null array gives null.
   */
  private String[] getStringArr(IData[] mscs) {
    if (mscs == null) {
      return null;
    }
    String[] strArr = new String[mscs.length];
    for (int i = 0; i < mscs.length; i++) {
      strArr[i] = IDataUtil.getString(mscs[i].getCursor(), "mscAlias");
    }
    return strArr;
  }
}
