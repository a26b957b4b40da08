// Stand-in for a Java service of the service host: a public static method that takes the pipeline.
package com.wm.lang.ns;

import com.wm.app.b2b.server.Package;
import com.wm.data.IData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSService implements NSNode {

	public static final NSType TYPE = new NSType();

	private final Package pkg;
	private final NSName nsName;
	private final Method method;
	private NSName specification;

	public NSService(Package pkg, NSName nsName, Method method) {
		this.pkg = pkg;
		this.nsName = nsName;
		this.method = method;
	}

	public NSName getSpecification() {
		return specification;
	}

	public void setSpecification(NSName specification) {
		this.specification = specification;
	}

	/** Runs the service on the pipeline. */
	public void invoke(IData pipeline) throws Exception {
		try {
			method.invoke(null, pipeline);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
	}

	public NSName getNSName() {
		return nsName;
	}

	public NSType getNodeTypeObj() {
		return TYPE;
	}

	public Package getPackage() {
		return pkg;
	}
}
