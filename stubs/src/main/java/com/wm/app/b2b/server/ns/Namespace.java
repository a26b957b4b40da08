// Stand-in for the service host's namespace: the registry of services and document types.
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Namespace {

	private static final Namespace current = new Namespace();

	private final Map<String, NSNode> nodes = new ConcurrentHashMap<String, NSNode>();

	public static Namespace current() {
		return current;
	}

	public NSNode getNode(NSName name) {
		return getNode(name.getFullName());
	}

	public NSNode getNode(String fullName) {
		return nodes.get(fullName);
	}

	public void putNode(NSNode node) {
		nodes.put(node.getNSName().getFullName(), node);
	}

	/** Registers each public static (IData) method of the class as the service "folder:method". */
	public void registerServices(Package pkg, String folder, Class<?> cls) {
		for (Method m : cls.getMethods()) {
			if (Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1
					&& m.getParameterTypes()[0] == IData.class) {
				NSName name = NSName.create(folder + ":" + m.getName());
				putNode(new NSService(pkg, name, m));
			}
		}
	}
}
