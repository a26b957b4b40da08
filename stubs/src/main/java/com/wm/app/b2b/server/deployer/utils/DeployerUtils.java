// Stand-in for the deployment host's naming helper.
package com.wm.app.b2b.server.deployer.utils;

public class DeployerUtils {

	public static String formRuntimeComponentName(String prefix, String name) {
		return prefix + "_" + name;
	}
}
