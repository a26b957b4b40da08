// Stand-in for the service host's service invocation. It also serves the host's own
// pub.flow:getTransportInfo, which returns the HTTP request headers of the current request;
// a service called by another service, or by the host with no headers, has no transport.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;

import java.lang.reflect.Method;

public class Service {

	private static final String TRANSPORT_INFO = "pub.flow:getTransportInfo";
	private static final ThreadLocal<IData> requestHeaders = new ThreadLocal<IData>();
	private static final ThreadLocal<Boolean> inService = ThreadLocal.withInitial(() -> false);

	static {
		try {
			Method method = Service.class.getDeclaredMethod("getTransportInfo", IData.class);
			method.setAccessible(true);
			Namespace.current().putNode(new NSService(new Package("WmPublic"), NSName.create(TRANSPORT_INFO), method));
		} catch (NoSuchMethodException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Sets the HTTP request headers of the current request, or none with null. */
	public static void setRequestHeaders(IData headers) {
		requestHeaders.set(headers);
	}

	/** Runs the service on the pipeline and returns the output pipeline. */
	public static IData doInvoke(NSName name, IData input) throws Exception {
		NSNode node = Namespace.current().getNode(name);
		if (!(node instanceof NSService)) {
			throw new ServiceException("Service not found: " + name.getFullName());
		}
		IData headers = requestHeaders.get();
		boolean nested = inService.get();
		if (nested && !TRANSPORT_INFO.equals(name.getFullName())) {
			requestHeaders.set(null);
		}
		inService.set(true);
		try {
			((NSService) node).invoke(input);
		} finally {
			inService.set(nested);
			requestHeaders.set(headers);
		}
		return input;
	}

	static void getTransportInfo(IData pipeline) {
		if (requestHeaders.get() == null) {
			return;
		}
		IData http = IDataFactory.create();
		IDataUtil.put(http.getCursor(), "requestHdrs", requestHeaders.get());
		IData transport = IDataFactory.create();
		IDataUtil.put(transport.getCursor(), "http", http);
		IDataUtil.put(pipeline.getCursor(), "transport", transport);
	}
}
