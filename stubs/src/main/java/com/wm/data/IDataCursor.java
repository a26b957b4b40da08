// Stand-in for the service host's pipeline cursor: a position in an IData's pairs.
package com.wm.data;

public interface IDataCursor {

	/** Moves to the next pair; false past the last one. */
	boolean next();

	String getKey();

	Object getValue();

	/** Inserts a pair after the current position and moves onto it. */
	void insertAfter(String key, Object value);

	void destroy();
}
