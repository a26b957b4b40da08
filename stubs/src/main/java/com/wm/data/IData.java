// Stand-in for the service host's pipeline type: an ordered list of key/value pairs.
package com.wm.data;

import java.io.Serializable;

public interface IData extends Serializable {

	IDataCursor getCursor();
}
