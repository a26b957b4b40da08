// Stand-in for the service host's node type; each type is one instance, compared by identity.
package com.wm.lang.ns;

public class NSType {

	NSType() {
	}
}
