/*
 * Turns the mobile sync component settings file in the WmMobileSupport package config directory
 * into one deployable component, and deploys such components by calling an add service once for
 * each entry they hold. extract finds the file through getConfigFile, parses it with the
 * FileHandler and passes the data to addDataToZipFile under the name built by
 * createComponentConfigForMSC. deploy reads each component's data back from the same output
 * folder, merges its properties into every entry, calls the service and reports the service
 * message before a final count summary.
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

public class MSCDeployerImpl extends AbstractDeployerImpl {

	public MSCDeployerImpl() {
		super();
	}

	/**
	 * Returns at most one component. The list stays empty when the directory, the file or the
	 * parsed data is missing, or when storing throws, which is reported with no component; a
	 * DeployerException from parsing happens outside the try and reaches the caller.
	 */
	public List<ComponentConfig> extract(FileHandler fileHandler,
			List<AcdlReportMessage> messages) throws DeployerException {
		// Initialize the local/method level variables.
		List<ComponentConfig> MSCCfgsList = new ArrayList<ComponentConfig>();
		ComponentConfig componentConfig = null;
		File mscConfigFile = getConfigFile(MSDeployerConstants.MSC_CONFIG_FILE);
		if (mscConfigFile != null && mscConfigFile.exists()) {
			IData mscConfigIData = getMSCConfigAsIData(fileHandler,
					mscConfigFile);
			int successCount = 0;
			int failCount = 0;
			try {
				if (mscConfigIData == null) {
					// Nothing to do, ignore the component.
				} else {
					componentConfig = createComponentConfigForMSC(mscConfigIData);
					addDataToZipFile(mscConfigIData,
							componentConfig.getName(), fileHandler);
					// Add componentConfig to the return object.
					MSCCfgsList.add(componentConfig);
					successCount++;
				}
			} catch (Exception e) {
				handleErrorOnExtract(messages, e, null);
				failCount++;
			}
		}
		return MSCCfgsList;
	}

	/**
	 * Joins the prefix Msc with the fixed name MSCConfig, so every extraction yields the same
	 * component name and display name, tagged with this class's implementation type.
	 */
	private ComponentConfig createComponentConfigForMSC(IData MScConfigIData) {
		String MSCConfig = MSDeployerConstants.COMPONENT_NAME;
		ComponentConfig componentCfg = ComponentConfigFactory
				.createComponentConfig(DeployerUtils.formRuntimeComponentName(
						MSDeployerConstants.MSC_NAME_PREFIX, MSCConfig),
						getAssetImplementationType());
		componentCfg.setDisplayName(MSCConfig);
		return componentCfg;
	}

	private IData getMSCConfigAsIData(FileHandler fileHandler,
			File mscConfigFile) throws DeployerException {
		return fileHandler.getFileAsIData(mscConfigFile);
	}

	/**
	 * Returns null only when the package config directory is absent; the path is built without
	 * checking that the file exists, which extract checks itself.
	 */
	@Override
	protected File getConfigFile(String mscConfigFile)
			throws DeployerException {
		Resources resourceHandler = new Resources(Server.getResources());
		File msConfDir = resourceHandler
				.getPackageConfigDir(MSDeployerConstants.PRODUCT_NAME);
		if (!msConfDir.exists()) {
			return null;
		}
		String configFile = msConfDir.getAbsolutePath() + File.separator
				+ mscConfigFile;
		return new File(configFile);
	}

	@Override
	public String getAssetImplementationType() {
		return MSDeployerConstants.IMPL_TYPE_MSC;
	}

	/**
	 * Every asset name counts as existing, whatever its value.
	 */
	@Override
	protected boolean assetExists(String assetName) {
		return true;
	}

	protected String getServiceInterfaceName() {
		return MSDeployerConstants.MSCINTERFACE;
	}

	protected String getAddOrUpdateServiceName() {
		return MSDeployerConstants.MSC_ADD_SERVICE;
	}

	public String getOutputFolderName() {
		return MSDeployerConstants.FOLDER_NAME_MSC;
	}

	/**
	 * Handles only components of type MSCConfigSetting; each one's data holds an array under
	 * mobileSyncComponents, and every entry becomes one addMobileSyncComponent call in the
	 * wm.mobile.datasync.msc interface.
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
				IData acdlMSCIData = getIDataFromComponent(component,
						fileHandler, dirNm);
				IData[] acdlMSCListIData = IDataUtil.getIDataArray(
						acdlMSCIData.getCursor(),
						MSDeployerConstants.MOBILE_SYNC_COMPONENT);
				// If the data has no such array, this loop throws and the catch below counts the
				// component as failed.
				for (IData singleMSC : acdlMSCListIData) {
					IDataCursor cursor = singleMSC.getCursor();
					List<PropertyConfig> properties = component
							.getProperties();
					// Every entry gets all component properties, replacing keys of the same name.
					for (PropertyConfig propertyConfig : properties) {
						IDataUtil.put(cursor, propertyConfig.getName(),
								propertyConfig.getValue());
					}
					cursor.destroy();
					IData out = executeService(getServiceInterfaceName(),
							getAddOrUpdateServiceName(), singleMSC, component,
							messages);
					IDataCursor svcCursor = out.getCursor();
					String serviceMsg = IDataUtil.getString(svcCursor,
							MSDeployerConstants.MESSAGE);
					String serviceStatus = IDataUtil.getString(
							svcCursor, MSDeployerConstants.STATUS);
					// Status "fail" marks failure; the thrown exception skips the remaining entries
					// of this component, which is then counted once as failed.
					if (serviceStatus != null && serviceStatus.equals(MSDeployerConstants.FAIL)) {
						throw new DeployerException(serviceMsg);
					}
					svcCursor.destroy();
					addMessage(out, component, messages,
							AcdlReportMessage.MessageType.MESSAGE);
					// successCount counts entries and failCount counts components: three
					// successful entries add 3, while a failure on the second entry adds 1 to
					// each.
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
	 * Adds a report entry only when the output holds a message that is not blank.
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
