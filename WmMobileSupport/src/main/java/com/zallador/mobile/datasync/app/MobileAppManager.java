/*
 * Singleton front end that takes app fields from service pipelines and passes them to one shared
 * MobileAppHandler. The static initializer loads stored apps from the WmMobileSupport package
 * config directory on first class load. Failures are logged, not thrown, so getInstance returns
 * null until a later initApps succeeds. Each operation trims the required appName and appVersion;
 * add and update also pass a normalized ';'-separated mscs string.
 */
package com.zallador.mobile.datasync.app;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.data.IData;
import com.wm.util.EncUtil;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import wm.mobile.datasync.exceptions.MobileServerException;
import wm.mobile.datasync.logging.IMobileDataSyncLogger;

public class MobileAppManager
{
  /**
   * Null until the handler has loaded, which signals whether initialization succeeded.
   */
  private static MobileAppManager _instance;
  /**
   * Static and shared by the instance; rebuilt on each initApps call made while _instance is null.
   */
  private static MobileAppHandler mobileAppHandler;
  
  public static MobileAppManager getInstance()
  {
    return _instance;
  }
  
  /**
   * Runs once, when the class is first loaded; the caught exceptions are logged under one error
   * code.
   */
  static
  {
    try {
      initialize();
    }
    catch (ValidationException e) {
      IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.ERROR_INIT_MOBILE_SUPPORT, e);
    }
    catch (IOException e) {
      IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.ERROR_INIT_MOBILE_SUPPORT, e);
    }
    catch (MobileServerException e) {
      IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.ERROR_INIT_MOBILE_SUPPORT, e);
    }
  }
  
  public static synchronized void initialize() throws IOException, ValidationException, MobileServerException {
    initApps(ServerAPI.getPackageConfigDir("WmMobileSupport"));
  }
  
  public static synchronized void initApps(File msconfDir) throws IOException, ValidationException {
    // Later calls, even with another directory, change nothing once the instance exists. The
    // instance is set only once every stored app has loaded; after a failed load it stays unset,
    // so no partial list is saved over the file, and a later call loads again.
    if (_instance == null) {
      // The handler is assigned before loading, so after a failed load it holds whatever loaded,
      // but _instance stays null.
      mobileAppHandler = new MobileAppHandler();
      mobileAppHandler.initializeMobileApp(msconfDir);
      _instance = new MobileAppManager();
    }
  }
  
  public void addMobileApp(IData pipeline) throws ValidationException, IOException, MobileServerException {
    IDataMap map = new IDataMap(pipeline);
    String appName = ValidationsUtil.getString(map, "appName", "appName").trim();
    String appVersion = ValidationsUtil.getString(map, "appVersion", "appVersion").trim();
    // mscs is optional; absent or blank gives "", so the app is saved with no components.
    String selectedMscs = EncUtil.normalize(map.getAsString("mscs", "").trim());
    mobileAppHandler.addMobileApp(appName, appVersion, selectedMscs);
  }
  
  public void removeMobileApp(IData pipeline) throws ValidationException, IOException, MobileServerException {
    IDataMap map = new IDataMap(pipeline);
    String appName = ValidationsUtil.getString(map, "appName", "appName").trim();
    String appVersion = ValidationsUtil.getString(map, "appVersion", "appVersion").trim();
    mobileAppHandler.removemobileApp(appName, appVersion);
  }
  
  public IData getMobileApp(IData pipeline) throws ValidationException, MobileServerException {
    IDataMap map = new IDataMap(pipeline);
    String appName = ValidationsUtil.getString(map, "appName", "appName").trim();
    String appVersion = ValidationsUtil.getString(map, "appVersion", "appVersion").trim();
    return mobileAppHandler.getmobileApp(appName, appVersion);
  }
  
  public IData[] getAllApps() throws ValidationException {
    return mobileAppHandler.getAllmobileApps();
  }
  
  /**
   * Unsynchronized access to the handler's live map; changes made through it reach later lookups
   * and saves.
   */
  public Map<String, MobileApp> getMobileApps() {
    return mobileAppHandler.getMobileApps();
  }
  
  /**
   * Delegates to the handler, which synchronizes on itself.
   */
  public final void validateRequestParams(MobileApp mobileApp) throws MobileServerException {
    mobileAppHandler.validateRequestParams(mobileApp);
  }
  
  public void updateMobileApp(IData pipeline) throws ValidationException, IOException, MobileServerException {
    IDataMap map = new IDataMap(pipeline);
    String appName = ValidationsUtil.getString(map, "appName", "appName").trim();
    String appVersion = ValidationsUtil.getString(map, "appVersion", "appVersion").trim();
    String selectedMscs = EncUtil.normalize(map.getAsString("mscs", "").trim());
    mobileAppHandler.updatemobileApp(appName, appVersion, selectedMscs);
  }
}
