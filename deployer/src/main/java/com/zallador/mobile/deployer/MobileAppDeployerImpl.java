/*
 * Turns the mobile app settings file in the WmMobileSupport package config directory into one
 * deployable component, and deploys such components by calling an add service once for each app
 * entry. Extraction finds and parses the file, then stores the data under a fixed component name.
 * deploy reads each component's data back from the mobileApp folder, flattens each app's list of
 * sync components into one alias string and merges in the component properties. It then calls the
 * service and reports its message. Successes are counted per app and failures per component, and a
 * summary is reported at the end.
 */
package com.zallador.mobile.deployer;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.ComponentConfigFactory;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.config.PropertyConfig;
import com.wm.app.b2b.server.deployer.processors.AbstractDeployerImpl;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.app.b2b.server.deployer.utils.DeployerUtils;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MobileAppDeployerImpl extends AbstractDeployerImpl {

public MobileAppDeployerImpl() {
		
	}

	/**
	 * Returns at most one component. The list stays empty if the directory, the file or the parsed
	 * data is missing, or if storing throws; a DeployerException from parsing reaches the caller.
	 */
	public List<ComponentConfig> extract(FileHandler fileHandler,
			List<AcdlReportMessage> messages) throws DeployerException {
		// Initialize the local/method level variables.
		List<ComponentConfig> mobileAppfgsList = new ArrayList<ComponentConfig>();
		ComponentConfig componentConfig = null;
		int successCount = 0;
		int failCount = 0;
		File mobileAppConfigFile = getConfigFile(MSDeployerConstants.MOBILEAPP_CONFIG_FILE);
		if (mobileAppConfigFile != null && mobileAppConfigFile.exists()) {
			IData mobileAppConfigIData = getMobbileAppConfigAsIData(fileHandler, mobileAppConfigFile);
			
			try {
				if (mobileAppConfigIData == null) {
					// Nothing to do, ignore the component.
				} else {
					componentConfig = createComponentConfigForMobileApp(mobileAppConfigIData);
					addDataToZipFile(mobileAppConfigIData,
							componentConfig.getName(), fileHandler);
					// Add componentConfig to the return object.
					mobileAppfgsList.add(componentConfig);
					successCount++;
				}
			} catch (Exception e) {
				handleErrorOnExtract(messages, e, null);
				failCount++;
			}
		}
		return mobileAppfgsList;
	}

	private ComponentConfig createComponentConfigForMobileApp(IData mobileAppConfigIData) {
		String mobileAppConfig = MSDeployerConstants.COMPONENT_NAME_APP;
		// Joins the Msc prefix with MobileAppConfig, so this name differs from the MSC deployer's
		// component name only in its second part.
		ComponentConfig componentCfg = ComponentConfigFactory
				.createComponentConfig(DeployerUtils.formRuntimeComponentName(
						MSDeployerConstants.MSC_NAME_PREFIX, mobileAppConfig),
						getAssetImplementationType());
		componentCfg.setDisplayName(mobileAppConfig);
		return componentCfg;
	}

	private IData getMobbileAppConfigAsIData(FileHandler fileHandler,
			File mobileAppConfigFile) throws DeployerException {
		return fileHandler.getFileAsIData(mobileAppConfigFile);
	}

	@Override
	public String getOutputFolderName() {
		return MSDeployerConstants.FOLDER_NAME_MOBILE_APP;
	}

	/**
	 * Returns null only when the package config directory is absent; extract itself checks whether
	 * the file exists.
	 */
	@Override
	protected File getConfigFile(String mobileappConfigFile)
			throws DeployerException {
		Resources resourceHandler = new Resources(Server.getResources());
		File msConfDir = resourceHandler
				.getPackageConfigDir(MSDeployerConstants.PRODUCT_NAME);
		if (!msConfDir.exists()) {
			return null;
		}
		String configFile = msConfDir.getAbsolutePath() + File.separator
				+ mobileappConfigFile;
		return new File(configFile);
	}

	@Override
	public String getAssetImplementationType() {
		return MSDeployerConstants.IMPL_TYPE_MOBILE_APP;
	}

	/**
	 * Every asset name counts as existing, whatever its value.
	 */
	@Override
	protected boolean assetExists(String assetName) {
		return true;
	}

	protected String getServiceInterfaceName() {
		return MSDeployerConstants.APPINTERFACE;
	}

	protected String getAddOrUpdateServiceName() {
		return MSDeployerConstants.APP_ADD_SERVICE;
	}

	/**
	 * Handles only components of type mobileAppSetting; each one's data holds an array under
	 * mobileApps, and every app becomes one addMobileApp call in the wm.mobile.datasync.appimpl
	 * interface.
	 */
	public void deploy(CompositeConfig compositeConfig, FileHandler fileHandler,
			List<AcdlReportMessage> messages) throws DeployerException {
		String dirNm = getOutputFolderName();
		int successCount = 0;
		int failCount = 0;
		List<ComponentConfig> components = compositeConfig
				.getComponents(getAssetImplementationType());
		for (ComponentConfig component : components) {
			try {
				IData acdlMobileAppIData = getIDataFromComponent(component,
						fileHandler, dirNm);
				IData[] acdlMobileAppListIData = IDataUtil.getIDataArray(
						acdlMobileAppIData.getCursor(),
						MSDeployerConstants.MOBILE_APPS);
				// If the data has no mobileApps array, this loop throws and the catch below counts
				// the component as failed.
				for (IData singleMobileAppIData : acdlMobileAppListIData) {
					IDataCursor cursor = singleMobileAppIData.getCursor();
					//handling for multiple mscs in mobile app.
					IData[] mscs = IDataUtil.getIDataArray(
							cursor, MSDeployerConstants.MSC);
					// Each alias is followed by a semicolon: entries with aliases a and b give
					// "a;b;", and no entries give the empty string.
					String mscalias = "";
					// If the mscs key is absent, the app is added with no aliases.
					for (IData msc : mscs == null ? new IData[0] : mscs) {
						mscalias+=IDataUtil.getString(msc.getCursor(),MSDeployerConstants.MSCALIAS);
						mscalias+=";";
					}
					// The entries under mscs are swapped for the alias string, so the service
					// receives mscs as text rather than as a list of entries.
					IDataUtil.remove(cursor, MSDeployerConstants.MSC);
					IDataUtil.put(cursor, MSDeployerConstants.MSC, mscalias);
					
					List<PropertyConfig> properties = component
							.getProperties();
					// Properties are written after the alias step, so a component property named
					// mscs would replace the alias string.
					for (PropertyConfig propertyConfig : properties) {
						IDataUtil.put(cursor, propertyConfig.getName(),
								propertyConfig.getValue());
					}
					// The cursor is released before the call, and the app entry keeps the merged
					// values.
					cursor.destroy();
					IData out = executeService(getServiceInterfaceName(),
							getAddOrUpdateServiceName(), singleMobileAppIData, component,
							messages);
					IDataCursor svcCursor = out.getCursor();
					String serviceMsg = IDataUtil.getString(svcCursor,
							MSDeployerConstants.MESSAGE);
					String serviceStatus = IDataUtil.getString(
							svcCursor, MSDeployerConstants.STATUS);
					// Status "fail" aborts the remaining apps of this component and counts one
					// failure.
					if (serviceStatus != null && serviceStatus.equals(MSDeployerConstants.FAIL)) {
						throw new DeployerException(serviceMsg);
					}
					svcCursor.destroy();
					addMessage(out, component, messages,
							AcdlReportMessage.MessageType.MESSAGE);
					// This counts apps, not components: a component whose two apps both succeed
					// adds 2.
					successCount++;
				}
				

			} catch (Exception e) {
				// Any exception, including the fail status above, is reported against this
				// component, and the loop goes on to the next one.
				handleErrorOnDeploy(messages, e, component);
				failCount++;
			}
		}
		handleSummaryOnDeploy(messages, successCount, failCount);
	}

	/**
	 * Adds a report entry only when the service output holds a message that is not blank.
	 */
	private void addMessage(IData data, ComponentConfig component,
			List<AcdlReportMessage> messages,
			AcdlReportMessage.MessageType messageType) {
		if (data != null) {
			String message = IDataUtil.getString(data.getCursor(),
					MSDeployerConstants.MESSAGE);
			if (message != null && message.trim().length() > 0) {
				messages.add(new AcdlReportMessage(messageType, message,
						component.getName(),
						component.getImplementationType()));
			}
		}
	}



}
