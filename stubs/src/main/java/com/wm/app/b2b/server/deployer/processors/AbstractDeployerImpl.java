// Stand-in for the deployment host's base of a deployer plug-in: it writes and reads the
// composite's entries, runs services on the target server and reports.
package com.wm.app.b2b.server.deployer.processors;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.util.List;

public abstract class AbstractDeployerImpl {

	public abstract List<ComponentConfig> extract(FileHandler fileHandler, List<AcdlReportMessage> messages)
			throws DeployerException;

	public abstract void deploy(CompositeConfig compositeConfig, FileHandler fileHandler,
			List<AcdlReportMessage> messages) throws DeployerException;

	protected abstract File getConfigFile(String configFile) throws DeployerException;

	public abstract String getAssetImplementationType();

	protected abstract boolean assetExists(String assetName);

	public abstract String getOutputFolderName();

	/** Writes the entry <output folder>/<name> into the composite. */
	protected void addDataToZipFile(IData data, String name, FileHandler fileHandler) throws Exception {
		File entry = new File(new File(fileHandler.getFolder(), getOutputFolderName()), name);
		entry.getParentFile().mkdirs();
		new IDataXMLCoder().writeToFile(entry, data);
	}

	protected IData getIDataFromComponent(ComponentConfig component, FileHandler fileHandler, String folder)
			throws DeployerException {
		return fileHandler.getFileAsIData(new File(new File(fileHandler.getFolder(), folder), component.getName()));
	}

	/** Runs ifc:svc on the target server and returns its output. */
	protected IData executeService(String ifc, String svc, IData input, ComponentConfig component,
			List<AcdlReportMessage> messages) throws Exception {
		// This stub ignores component and messages and runs the service in this process through
		// Service.doInvoke, where the deployment host calls it on the remote target server.
		return Service.doInvoke(NSName.create(ifc + ":" + svc), input);
	}

	protected void handleErrorOnExtract(List<AcdlReportMessage> messages, Exception e, ComponentConfig component) {
		messages.add(new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR, "Extract failed: " + e.getMessage(),
				component == null ? null : component.getName(), getAssetImplementationType()));
	}

	protected void handleErrorOnDeploy(List<AcdlReportMessage> messages, Exception e, ComponentConfig component) {
		messages.add(new AcdlReportMessage(AcdlReportMessage.MessageType.ERROR, "Deploy failed: " + e.getMessage(),
				component.getName(), getAssetImplementationType()));
	}

	protected void handleSummaryOnDeploy(List<AcdlReportMessage> messages, int successCount, int failCount) {
		messages.add(new AcdlReportMessage(AcdlReportMessage.MessageType.MESSAGE,
				"Deployed " + successCount + ", failed " + failCount, null, getAssetImplementationType()));
	}
}
