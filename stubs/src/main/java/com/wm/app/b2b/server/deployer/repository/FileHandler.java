// Stand-in for the deployment host's composite: a folder of entries.
package com.wm.app.b2b.server.deployer.repository;

import com.wm.app.b2b.server.deployer.DeployerException;
import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;

public class FileHandler {

	private final File folder;

	public FileHandler(File folder) {
		this.folder = folder;
	}

	public File getFolder() {
		return folder;
	}

	public IData getFileAsIData(File file) throws DeployerException {
		try {
			return new IDataXMLCoder().readFromFile(file);
		} catch (IOException e) {
			throw new DeployerException(e);
		}
	}
}
