/*
 * Gives subclasses runService, which resolves a service name to an NSName and invokes it through
 * Service.doInvoke, returning the service output.
 */
package com.zallador.mobile.datasync.store;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;

abstract public class ISServiceInvoker {

	protected IData runService(String service, IData input) throws Exception {
		NSName serviceName = NSName.create(service);
		return Service.doInvoke(serviceName, input);
	}

}
