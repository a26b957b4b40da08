/*
 * Keeps one process-wide manager whose component handler, sync store and conflict-rule list live
 * in static fields. initialize must run first: it sets up the record locker and conflict rules,
 * creates the manager and handler from the package config directory, opens a database sync store
 * when a pool exists, registers the manager as the store's observer and disables stale components.
 * Store state changes then arrive through update, which suspends, refreshes, re-enables or
 * disables components, while the inner listener reacts to packages loading and unloading. Most
 * instance methods only forward to the handler.
 */
package com.zallador.mobile.datasync.msc;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.clients.RefreshClient;
import com.zallador.mobile.datasync.recordlocker.RecordLockerProvider;
import com.zallador.mobile.datasync.store.BackendStore;
import com.zallador.mobile.datasync.store.DBSyncStore;
import com.zallador.mobile.datasync.store.SyncStore;
import com.wm.app.b2b.server.JDBCConnectionManager;
import com.wm.app.b2b.server.PackageListener;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.server.quiesce.framework.QuiesceModeManager;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.jdbc.IJDBCConnPool;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.ValidationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import wm.mobile.datasync.exceptions.MobileServerException;
import wm.mobile.datasync.logging.IMobileDataSyncLogger;

public class MobileSupportManager implements Observer{
	
	/**
	 * Created lazily by getInstance; initializeMsc builds the handler only while this is still
	 * null.
	 */
	private static MobileSupportManager _instance = null;
	/**
	 * Used by every forwarding method and by the listener; null until initializeMsc creates it.
	 */
	private static MobileSyncComponentHandler mobileSyncComponentHandler;
	/**
	 * Set only in initialize when the connection pool exists; while null, getSyncStore throws.
	 */
	private static SyncStore store;
	private PackageListenerImpl listenerImpl = new PackageListenerImpl();
	/**
	 * Filled by populateConflictRules, so it stays null until initialize runs.
	 */
	static List<ConflictResolution> conflictResolutions;
	
	
	/**
	 * Registering here makes the listener live from the first getInstance call.
	 */
	private MobileSupportManager() {
		PackageManager.addPackageListener(listenerImpl);
	}
	
	/**
	 * Creates the single instance on first call, which also registers its package listener.
	 */
	public static MobileSupportManager getInstance() {
		if (null == _instance) {
			_instance = new MobileSupportManager();
		}
		return _instance;
	}

	/**
	 * Order matters: initializeMsc sets _instance before addObserver uses it, and
	 * disableInvalidMsc reads the component list the handler loaded. Any failure is logged and
	 * rethrown unchanged.
	 */
	public static synchronized void initialize() throws Exception {
		try{
			// Initialize record locker
			RecordLockerProvider.INSTANCE.initialize();
			// Initialize conflict resolution rules
			populateConflictRules();
			// Initialize mobile sync components
			initializeMsc(ServerAPI.getPackageConfigDir("WmMobileSupport"));
			// Without this pool the manager still starts, but with no sync store.
			IJDBCConnPool connPool = JDBCConnectionManager.getConnPool("MobileSupport");
			if (null != connPool){
				store = new DBSyncStore(connPool);
				store.addObserver(_instance);	
				IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_SETUP_SYNC_STORE_INIT);
			}else{
				IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_NO_SYNC_STORE);
			}
			
			
			disableInvalidMsc();
		
		}catch (Exception e) {
			IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_SETUP_SYNC_STORE_ERROR,e);
			throw e;
		}
	}

	/**
	 * Applies the disable step to components saved as DISABLED that store no business data; an
	 * IOException for one is logged and the loop goes on with the rest.
	 */
	private static void disableInvalidMsc() {
		List<MobileSyncComponent> mscs = MobileSupportManager.getInstance().getMscList();
		for (MobileSyncComponent msc : mscs) {
			if (msc.getMscState() == MobileSyncComponentStates.DISABLED && !msc.isStoreBusinessData()) {
				try {
					mobileSyncComponentHandler.disableMsc(msc, true);
				} catch (IOException e) {
					IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.DISABLE_ERROR, new Object[] {msc.getMscAlias(), e});
				}
			}
		}
	}

	/**
	 * Rebuilds the list on each call, standard rules first and simple ones after, which compiles
	 * only because both enums implement ConflictResolution.
	 */
	private static void populateConflictRules() {
		conflictResolutions = new ArrayList<ConflictResolution>();
		conflictResolutions.addAll(Arrays.asList(StandardConflictResolutions.values()));
		conflictResolutions.addAll(Arrays.asList(SimpleConflictResolutions.values()));
	}
	
	/**
	 * Returns the shared list itself, not a copy, or null before initialize.
	 */
	public static List<ConflictResolution> getConflictResolutions(){
		return conflictResolutions;
	}

	/**
	 * Reacts only to notifications from the sync store and reads its current state, ignoring arg.
	 * RUNNING refreshes each SUSPENDED component from its back end and then enables it; a failed
	 * refresh is logged and leaves it SUSPENDED. SHUTDOWN suspends enabled components that store
	 * business data, keeps suspended ones suspended, and disables all others, for example an
	 * enabled component storing no business data, or a disabled one that does.
	 */
	@Override
	public void update(Observable observable, Object arg) {
		if (observable == store) {
			SyncStore.SyncStoreState syncStoreState = store.getSyncStoreState();
			switch (syncStoreState) {
			case RUNNING:
				List<MobileSyncComponent> mscs = getMscList();
				for (MobileSyncComponent msc : mscs) {
					if (msc.getMscState() == MobileSyncComponentStates.SUSPENDED) {
						BackendStore beStore = new BackendStore(msc);
						RefreshClient client = new RefreshClient(msc, store, beStore);
						try {
							client.process();
							msc.setMscState(MobileSyncComponentStates.ENABLED);
							IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_MSC_ENABLED_AFTER_SYNC_STORE_UP, new Object[] {msc.getMscAlias()});
						} catch (Exception e) {
							IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.LOG_REFRESH_MSC_ERROR, new Object[] {msc.getMscAlias()}, e);
						}
					}
				}
				break;
			case SHUTDOWN:
				mscs = getMscList();
				for (MobileSyncComponent msc : mscs) {
					if (msc.getMscState() == MobileSyncComponentStates.ENABLED && msc.isStoreBusinessData()) {
						msc.setMscState(MobileSyncComponentStates.SUSPENDED);
						IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_MSC_SUSPENDED_DUE_TO_SYNC_STORE_DOWN, new Object[] {msc.getMscAlias()});
					} else if (msc.getMscState() == MobileSyncComponentStates.SUSPENDED && msc.isStoreBusinessData()) {
						// Re-sets the same state so this case does not fall into the disable
						// branch.
						msc.setMscState(MobileSyncComponentStates.SUSPENDED);
					} else {
						try {
							mobileSyncComponentHandler.disableMsc(msc, true);
						} catch (IOException e) {
							IMobileDataSyncLogger.coreLogger.error(DataSyncConstants.DISABLE_ERROR, new Object[] {msc.getMscAlias(), e});
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Runs handler setup only while no instance exists, so a getInstance call made before this
	 * leaves the handler null.
	 */
	public static synchronized void initializeMsc(File msconfDir) throws IOException{
		if (_instance == null)	{
			_instance = getInstance();	
			mobileSyncComponentHandler = new MobileSyncComponentHandler();
			mobileSyncComponentHandler.initializeMobileSyncComponent(msconfDir);
		}
	}
	
	/**
	 * This and the following public methods only forward to the shared handler, so they need
	 * initializeMsc to have run.
	 */
	public void addMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException{
		mobileSyncComponentHandler.addMobileSyncComponent(pipeline);
	}

	public void removeMobileSyncComponent(IData pipeline) throws Exception{
		mobileSyncComponentHandler.removeMobileSyncComponent(pipeline);
	}

	public IData getMobileSyncComponent(IData pipeline) throws ValidationException, MobileServerException{
		return mobileSyncComponentHandler.getMobileSyncComponentIData(pipeline);
	}
	
	public MobileSyncComponent getMobileSyncComponent(String mscName) throws MobileServerException{
		return mobileSyncComponentHandler.getMobileSyncComponent(mscName);
	}

	public IData[] getAllMobileSyncComponents() throws ValidationException{
		return mobileSyncComponentHandler.getAllMobileSyncComponents();
	}

	public void updateMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException{
		mobileSyncComponentHandler.updateMobileSyncComponent(pipeline);
	}

	public void enableMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException, Exception{
		mobileSyncComponentHandler.enableMobileSyncComponent(pipeline);
	}

	public void disableMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException, Exception{
		mobileSyncComponentHandler.disableMobileSyncComponent(pipeline);
	}

	public void suspendMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException{
		mobileSyncComponentHandler.suspendMobileSyncComponent(pipeline);
	}
	
	public IData[] getConflictResolutionTypes(IData pipeline) {
		return mobileSyncComponentHandler.getConflictResolutionTypes(pipeline);
	}

	public List<MobileSyncComponent> getMscList() {
		return mobileSyncComponentHandler.getMscList();
	}
	
	public void doSuspendEnabledMscs() throws IOException {
		mobileSyncComponentHandler.doSuspendEnabledMscs();
	}

	/**
	 * Registered by the constructor and removed in postunload once this package unloads.
	 */
	public class PackageListenerImpl implements PackageListener {

		public void preload(String pkgName) throws Exception {

		}

		/**
		 * In quiesce mode, loading this package refreshes each enabled component that stores
		 * business data, holding it SUSPENDED during the refresh. The finally block restores
		 * ENABLED even when the refresh throws, but the exception still escapes and the remaining
		 * components are skipped.
		 */
		public void postload(String pkgName) throws Exception {

			if(QuiesceModeManager.getInstance().isQuiesceMode() && pkgName.equals("WmMobileSupport")) {
				Iterator<MobileSyncComponent> mscItr = mobileSyncComponentHandler.getMscList().iterator();
				while(mscItr.hasNext()) {

					MobileSyncComponent msc = mscItr.next();

					if (msc.isEnabled() && msc.isStoreBusinessData()) {


						try {
							//suspend MSC
							msc.setMscState(MobileSyncComponentStates.SUSPENDED);
							BackendStore beStore = new BackendStore(msc);
							// getSyncStore throws here when no sync store was created.
							RefreshClient client = new RefreshClient(msc, MobileSupportManager.getInstance().getSyncStore(), beStore);
							client.process();
						} finally {
							msc.setMscState(MobileSyncComponentStates.ENABLED);
						}
					
					}
				}
			}

		}

		/**
		 * Suspends each enabled component whose download service, upload service or document type
		 * belongs to the package being unloaded, so none keeps pointing at nodes that are leaving.
		 */
		public void preunload(String pkgName) throws Exception {
			Iterator<MobileSyncComponent> mscItr = mobileSyncComponentHandler.getMscList().iterator();	
			// One pipeline is reused; each pass overwrites mscAlias so the suspend call names the
			// current component.
			IData in = IDataFactory.create();
			while(mscItr.hasNext()){
				MobileSyncComponent msc = mscItr.next();
				IDataUtil.put(in.getCursor(),"mscAlias",msc.getMscAlias());
				if(nodeExistsInPkg(msc.getDownloadService(),pkgName) && msc.isEnabled()){
					suspendMobileSyncComponent(in);
				} else if(nodeExistsInPkg(msc.getUploadService(),pkgName) && msc.isEnabled()){
					suspendMobileSyncComponent(in);
				} else if((msc.getDocType() != null) && nodeExistsInPkg(msc.getDocType(),pkgName) && msc.isEnabled()){
					suspendMobileSyncComponent(in);
				}
			}
		}

		public void postunload(String pkgName) throws Exception {
			// Only this package's own unload removes the listener; unloading other packages leaves
			// it active.
			if(pkgName.equals("WmMobileSupport")){
				PackageManager.removePackageListener(listenerImpl);
			}			
		}

		/**
		 * Method to verify whether a service/document type exists in the package or not.
		 */
		private boolean nodeExistsInPkg(String nodeName, String pkgName){
			// Looks the name up in the current namespace; an unknown name gives false, as does a
			// node from another package.
			NSNode node = Namespace.current().getNode(NSName.create(nodeName));
			if (node != null && node.getPackage().getName().equals(pkgName)){
				return true;
			}
			return false;
		}		
	}	
	/**
	 * Throws MobileServerException rather than returning null when initialize found no connection
	 * pool.
	 */
	public SyncStore getSyncStore() throws Exception {
		if (null==store){
			throw new MobileServerException(MobileSupportManager.class, DataSyncConstants.LOG_NO_SYNC_STORE);
		}
		return store;
	}
}
