/*
 * Drives RecordProcessor.process with a CREATE for uid 7 against an empty file sync store, a stub
 * backend and ClientWins. When the backend upload throws, or answers RECORD_ACTION_FAILURE, the
 * returned message must carry that status, no change type and version -1, and its record must no
 * longer be locked by the caller. The record locker is started once before the tests from the
 * package's Ehcache configuration and shut down after them.
 */
package com.zallador.mobile.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.conflict.ClientWins;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;
import com.zallador.mobile.datasync.recordlocker.RecordLockerProvider;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.mobile.datasync.store.BackendStore;
import com.zallador.mobile.datasync.store.FileSyncStore;
import com.zallador.mobile.datasync.store.Status;
import com.wm.data.IDataFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import net.sf.ehcache.CacheManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** RecordProcessor's failure paths: the device gets a failure and the record lock is released. */
public class RecordProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startRecordLocker() throws Exception {
		// Creates the Ehcache CacheManager from the package configuration on the classpath before
		// the record locker is initialized.
		CacheManager.newInstance(RecordProcessorTest.class.getResource("/WmMobileSupport/config/ZallaDor-IS-MobileSupport.xml"));
		RecordLockerProvider.INSTANCE.initialize();
	}

	@AfterClass
	public static void stopRecordLocker() {
		RecordLockerProvider.INSTANCE.shutdown();
	}

	/** A backend whose download finds nothing and whose upload throws or answers the given status. */
	private static BackendStore backend(final Status saveStatus) {
		// get returns null, so no backend copy is ever found. save throws when saveStatus is null;
		// otherwise it answers a new message holding only uid, MSC name and that status, with no
		// data.
		return new BackendStore(new MobileSyncComponent()) {
			public SyncMessage get(String id) {
				return null;
			}

			public SyncMessage save(SyncMessage request) throws Exception {
				if (saveStatus == null) {
					throw new Exception("backend down");
				}
				SyncMessage response = new SyncMessage(request.getUID(), request.getMscName());
				response.setStatus(saveStatus);
				return response;
			}
		};
	}

	/**
	 * The file holds a serialized empty HashMap, so the FileSyncStore starts with no rows.
	 */
	private FileSyncStore emptyStore() throws Exception {
		File file = tmp.newFile();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new HashMap<String, Object>());
		}
		return new FileSyncStore(file.getPath());
	}

	private static SyncMessage create() {
		SyncMessage msg = new SyncMessage("7", "people");
		msg.setChangeType(Action.CREATE);
		// Version 12 lets the tests see that a failure resets it to -1.
		msg.setVersion(12);
		msg.setData(IDataFactory.create());
		return msg;
	}

	@Test
	public void aThrowingBackendFailsTheRecordAndReleasesTheLock() throws Exception {
		SyncMessage out = new RecordProcessor(emptyStore(), backend(null), new ClientWins()).process(create());
		assertEquals(Status.RECORD_ACTION_FAILURE, out.getStatus());
		assertNull(out.getChangeType());
		assertEquals(-1, out.getVersion());
		// SyncMessage equality and toString go by uid and MSC name only, so the returned message
		// finds the lock taken for the processed one.
		assertFalse(RecordLockerProvider.INSTANCE.getRecordLocker().isLockedByMe(out));
	}

	@Test
	public void aRefusedUploadFailsTheRecordWithoutData() throws Exception {
		SyncMessage out = new RecordProcessor(emptyStore(), backend(Status.RECORD_ACTION_FAILURE), new ClientWins())
				.process(create());
		assertEquals(Status.RECORD_ACTION_FAILURE, out.getStatus());
		// The refused upload answered without data, and the failed outcome carries none either.
		assertNull(out.getData());
		assertNull(out.getChangeType());
		assertEquals(-1, out.getVersion());
		assertFalse(RecordLockerProvider.INSTANCE.getRecordLocker().isLockedByMe(out));
	}
}
