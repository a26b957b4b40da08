// Stand-in for the service host's access control lists: it records the groups set on each name
// and writes them as "name=group" lines.
package com.wm.app.b2b.server;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class ACLManager {

	private static final Map<String, String> aclMap = new LinkedHashMap<String, String>();
	private static final Map<String, String> browseAcl = new LinkedHashMap<String, String>();
	private static final Map<String, String> readAcl = new LinkedHashMap<String, String>();
	private static final Map<String, String> writeAcl = new LinkedHashMap<String, String>();

	public static void setAclGroup(String name, String group) {
		aclMap.put(name, group);
	}

	public static void setBrowseAclGroup(String name, String group) {
		browseAcl.put(name, group);
	}

	public static void setReadAclGroup(String name, String group) {
		readAcl.put(name, group);
	}

	public static void setWriteAclGroup(String name, String group) {
		writeAcl.put(name, group);
	}

	public static void saveAclMap(File file) throws IOException {
		save(aclMap, file);
	}

	public static void saveBrowseAcl(File file) throws IOException {
		save(browseAcl, file);
	}

	public static void saveReadAcl(File file) throws IOException {
		save(readAcl, file);
	}

	public static void saveWriteAcl(File file) throws IOException {
		save(writeAcl, file);
	}

	private static void save(Map<String, String> acls, File file) throws IOException {
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (Map.Entry<String, String> acl : acls.entrySet()) {
				out.println(acl.getKey() + "=" + acl.getValue());
			}
		}
	}
}
