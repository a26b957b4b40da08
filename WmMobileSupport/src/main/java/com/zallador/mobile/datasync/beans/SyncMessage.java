package com.zallador.mobile.datasync.beans;

import com.zallador.mobile.datasync.store.Action;
import com.zallador.mobile.datasync.store.Status;
import com.wm.data.IData;

import java.util.Objects;

/**
 * One row of a Mobile Sync Component on its way between the device, the sync store and the
 * backend. Identity, hashing and the string form go by uid and MSC name alone, so the record lock
 * keyed on toString() holds while data, status and version change.
 */
public class SyncMessage implements Cloneable {

	/**
	 * uid and mscName are final, so the hash, equality and lock key of a message never change
	 * after construction.
	 */
	private final String uid;
	private final String mscName;
	private IData data;
	/**
	 * changeType and status stay null and version stays 0 until set.
	 */
	private Action changeType;
	private Status status;
	private long version;

	public SyncMessage(String uid, String mscName) {
		this.uid = uid;
		this.mscName = mscName;
	}

	public String getUID() {
		return uid;
	}

	public String getMscName() {
		return mscName;
	}

	public IData getData() {
		return data;
	}

	public void setData(IData data) {
		this.data = data;
	}

	public Action getChangeType() {
		return changeType;
	}

	public void setChangeType(Action changeType) {
		this.changeType = changeType;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * Shallow copy: the clone shares the data object.
	 */
	@Override
	public SyncMessage clone() {
		try {
			return (SyncMessage) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, as the class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int hashCode() {
		// A null uid or mscName is allowed; Objects.hash and Objects.equals accept nulls.
		return Objects.hash(uid, mscName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SyncMessage other = (SyncMessage) obj;
		return Objects.equals(uid, other.uid) && Objects.equals(mscName, other.mscName);
	}

	@Override
	public String toString() {
		return "SyncMessage[" + mscName + ":" + uid + "]";
	}
}
