// Stand-in for a node of the service host's namespace: a service or a document type.
package com.wm.lang.ns;

import com.wm.app.b2b.server.Package;

public interface NSNode {

	NSName getNSName();

	NSType getNodeTypeObj();

	Package getPackage();
}
