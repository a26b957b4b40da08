// Stand-in for the service host's cache manager registry, over Ehcache.
package com.wm.app.b2b.server.cache;

import com.wm.app.b2b.server.Server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.sf.ehcache.CacheManager;

public class CacheManagerUtil {

	public static CacheManager getCacheManager(String name) {
		return CacheManager.getCacheManager(name);
	}

	/** Copies the configuration under the server's config folder when asked, then creates its manager. */
	public static void saveConfiguration(File configuration, boolean copyToSysFolder) throws IOException {
		File used = configuration;
		if (copyToSysFolder) {
			used = new File(new File(Server.getConfDir(), "caching"), configuration.getName());
			used.getParentFile().mkdirs();
			Files.copy(configuration.toPath(), used.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try {
			CacheManager.newInstance(used.getPath());
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
	}
}
