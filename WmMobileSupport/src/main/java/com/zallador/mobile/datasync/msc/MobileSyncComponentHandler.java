/*
 * Keeps the in-memory list of mobile sync components, loads it from an XML config file named
 * mobileSyncComponents.cnf and rewrites the whole file after each change.
 * initializeMobileSyncComponent must run first, because it sets the file path that every save
 * uses. Lookups build a probe component that carries only an alias, then use the list's contains
 * and indexOf to find the stored entry. Components move between enabled, suspended and disabled
 * states. Enabling a disabled component copies its backend records into the shared sync store,
 * while disabling or removing one deletes its records from that store.
 */
package com.zallador.mobile.datasync.msc;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.app.MobileApp;
import com.zallador.mobile.datasync.app.MobileAppManager;
import com.zallador.mobile.datasync.beans.SyncMessage;
import com.zallador.mobile.datasync.clients.RefreshClient;
import com.zallador.mobile.datasync.store.Action;
import com.zallador.mobile.datasync.store.BackendStore;
import com.zallador.mobile.datasync.store.SyncStore;
import com.zallador.mobile.datasync.store.SyncStoreException;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import wm.mobile.datasync.exceptions.MobileServerException;
import wm.mobile.datasync.logging.IMobileDataSyncLogger;
import wm.mobile.datasync.logging.MSLoggingResources;

public class MobileSyncComponentHandler{
	
	/**
	 * Full path of the config file, set by initializeMobileSyncComponent; saveMscSettings reads
	 * it, so it stays null until initialization runs.
	 */
	private String mscConfigFile;
	
	/**
	 * Holds components in load or add order until getAllMobileSyncComponents sorts it in place;
	 * that sorted order is then what later saves write.
	 */
	private List<MobileSyncComponent> mscList = new ArrayList<MobileSyncComponent>();
	
	/**
	 * Loads the mobile sync components from the configuration file
	 * in the given directory, if that file exists and is not empty.
	 * @param mscConfDir
	 * @throws IOException 
	 */
	void initializeMobileSyncComponent(File mscConfDir) throws IOException{		
		mscConfigFile = mscConfDir + File.separator +"mobileSyncComponents.cnf";
		File configFile = new File(mscConfigFile);
		IDataXMLCoder coder = new IDataXMLCoder();
		IData configData = null;
		// A missing or zero-length file leaves the list empty and writes nothing.
		if(isFileExists(configFile)){
			configData = coder.readFromFile(configFile);
			setMscIData(configData);
		}
	}
	
	/**
	 * An entry that fails validation is still added, with its state downgraded by
	 * doSuspendIfEnable. If any entry fails, the whole list is written back, so the downgraded
	 * states persist across restarts.
	 */
	private void setMscIData(IData data) throws IOException{
		IDataMap map = new IDataMap(data);	
		IData[] mscAry = map.getAsIDataArray("mobileSyncComponents");
		boolean invalid = false;
		for (IData mscIData : mscAry) {
			MobileSyncComponent msc = new MobileSyncComponent();		
				try {
					msc.setIData(mscIData);
				} catch (ValidationException e) {
					invalid = true;
					doSuspendIfEnable(msc);
				} catch (MobileServerException e) {
					invalid = true;
					doSuspendIfEnable(msc);
				}
			mscList.add(msc);
		}
		if (invalid) {
			saveMscSettings(getMobileSyncComponentsIData());
		}
	}
	
	/**
	 * An enabled or suspended component that stores business data ends up SUSPENDED; every other
	 * case becomes DISABLED. For example, an enabled component with storeBusinessData false is
	 * disabled, and one already disabled stays disabled.
	 */
	private void doSuspendIfEnable(MobileSyncComponent msc) throws IOException {
		if (msc.getMscState() == MobileSyncComponentStates.ENABLED &&
				msc.isStoreBusinessData()) {
			msc.setMscState(MobileSyncComponentStates.SUSPENDED);
		} else if (msc.getMscState() == MobileSyncComponentStates.SUSPENDED &&
				msc.isStoreBusinessData()) {
			msc.setMscState(MobileSyncComponentStates.SUSPENDED);
		} else {
			msc.setMscState(MobileSyncComponentStates.DISABLED);
		}					
	}

	/**
	 * setIData validates the pipeline before the duplicate check. A component that matches an
	 * existing entry is rejected with 0701.015; otherwise it is appended and the file is
	 * rewritten.
	 */
	public void addMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException{

		MobileSyncComponent mobileSyncComp = new MobileSyncComponent();
		mobileSyncComp.setIData(pipeline);
		if(isMscExists(mobileSyncComp)){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.015",new Object[]{mobileSyncComp.getMscAlias()});
		}
		mscList.add(mobileSyncComp);		
		saveMscSettings(getMobileSyncComponentsIData());		
	}

	/**
	 * Uses the same mobileSyncComponents key that setMscIData reads, with one entry per list
	 * element in current list order.
	 */
	private IData getMobileSyncComponentsIData() {
		IDataMap map = new IDataMap();
		int size = mscList.size();
		IData[] mscAry = new IData[size];
		for (int i = 0; i < size; i++) {
			mscAry[i] = mscList.get(i).getIData();
			
		}
		map.put("mobileSyncComponents", mscAry);
		return map.getIData();
	}

	private boolean isMscExists(MobileSyncComponent msc){
		 return mscList.contains(msc);
	} 	

	public IData getMobileSyncComponentIData(IData pipeline) throws ValidationException, MobileServerException{
		IDataMap map = new IDataMap(pipeline);
		// mscAlias is required in the pipeline; ValidationsUtil raises a ValidationException when
		// it is absent.
		String mscAlias = ValidationsUtil.getString(map, "mscAlias", "mscAlias");
		
		MobileSyncComponent msc = new MobileSyncComponent();
		msc.setMscAlias(mscAlias);
		if(!mscList.contains(msc)){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.016",new Object[]{mscAlias});
		}			
		// indexOf returns the first matching entry, so the stored component's data is returned,
		// not the probe's.
		return mscList.get(mscList.indexOf(msc)).getIData();
	}

	public MobileSyncComponent getMobileSyncComponent(String mscAlias) throws MobileServerException{				
		MobileSyncComponent msc = new MobileSyncComponent();
		msc.setMscAlias(mscAlias);
		if(!mscList.contains(msc)){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.016",new Object[]{mscAlias});
		}			
		return mscList.get(mscList.indexOf(msc));
	}
	
	public IData[] getAllMobileSyncComponents() throws ValidationException{
		IData[] mscAry = new IData[mscList.size()];
		// Sorts the shared list itself using the components' natural ordering, which also changes
		// the order of the next saved file.
		Collections.sort(mscList);
		for (int i = 0; i<mscList.size(); i++) {
			mscAry[i] = mscList.get(i).getIData();			
		}
		return mscAry;
	}
	
	/**
	 * Removal is refused with 0701.029 when the stored component is enabled, and with 0701.007
	 * when any mobile app lists its alias. Otherwise it is dropped from the list and the file is
	 * saved before its records are unloaded. A failure while unloading therefore leaves it gone
	 * from the config.
	 */
	public final void removeMobileSyncComponent(IData pipeline) throws Exception{
		
		IDataMap map = new IDataMap(pipeline);
		String mscAlias = ValidationsUtil.getString(map, "mscAlias", "mscAlias");
		
		MobileSyncComponent msc = new MobileSyncComponent();
		msc.setMscAlias(mscAlias);
		
		if(!isMscExists(msc)){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.016",new Object[]{mscAlias});
		}else if(mscList.get(mscList.indexOf(msc)).isEnabled()){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.029",new Object[]{msc.getMscAlias()});
		}else{			
			//check if mscAlias is referenced by a mobileApp...
			Iterator<MobileApp> mApps = MobileAppManager.getInstance().getMobileApps().values().iterator();
			while(mApps.hasNext()){				
				MobileApp mApp = mApps.next();
				if(mApp.getMscs().contains(msc.getMscAlias())){
					throw new MobileServerException(MobileSyncComponentHandler.class,"0701.007",new Object[]{msc.getMscAlias(),mApp.getAppName(),mApp.getAppVersion()});
				}
			}	
			// remove(Object) matches by equals, so the alias-only probe removes the stored
			// instance.
			mscList.remove(msc);		
			saveMscSettings(getMobileSyncComponentsIData());
			unloadSyncStore(msc);
		}
	}
	
	/**
	 * Replaces the stored entry with a component built entirely from the pipeline. This is allowed
	 * only while the stored entry is neither enabled nor suspended, so a running component's
	 * settings cannot change underneath it.
	 */
	public final void updateMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException{
		MobileSyncComponent msc = new MobileSyncComponent();
		msc.setIData(pipeline);
		if(!isMscExists(msc)){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.016",new Object[]{msc.getMscAlias()});
		}
		checkIfEnabledOrSuspended(msc);
		mscList.set(mscList.indexOf(msc), msc);
		saveMscSettings(getMobileSyncComponentsIData());
	}
	
	/**
	 * A DISABLED component gets its backend records loaded into the sync store. A SUSPENDED one is
	 * resynchronized through a RefreshClient against its backend store. An already ENABLED one is
	 * only revalidated. Any failure is wrapped as 0701.025 and leaves the state and the file
	 * unchanged.
	 */
	public void enableMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException{
		
		MobileSyncComponent msc = new MobileSyncComponent();
			
		try {
			msc.setMscAlias(IDataUtil.getString(pipeline.getCursor(), "mscAlias"));
						
			if(!isMscExists(msc)){				
				throw new MobileServerException(MobileSyncComponentHandler.class,"0701.016",new Object[]{msc.getMscAlias()});
			}			
			int index = mscList.indexOf(msc);
			// Swaps the probe for the stored instance, so the state change below lands on the list
			// entry that gets saved.
			msc = mscList.get(index);

			MobileSyncComponentValidation.validateMobileSyncComponent(msc);
			MobileSyncComponentValidation.validatenGetConflictRule(msc.getConflictRule());
			
			if (msc.getMscState() == MobileSyncComponentStates.DISABLED) {
				loadSyncStore(msc);
			} else if (msc.getMscState() == MobileSyncComponentStates.SUSPENDED) {
				// do soft synchronize
				BackendStore beStore = new BackendStore(msc);
				RefreshClient client = new RefreshClient(msc, MobileSupportManager.getInstance().getSyncStore(), beStore);
				client.process();

			}
		} catch (Exception e) {			
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.025", new Object[] {msc.getMscAlias(), e});

		}
		// Reached only after validation and loading or refreshing succeed.
		msc.setMscState(MobileSyncComponentStates.ENABLED);
		saveMscSettings(getMobileSyncComponentsIData());	
	}

	public void disableMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException, Exception{
		MobileSyncComponent msc = new MobileSyncComponent();
		msc.setMscAlias(IDataUtil.getString(pipeline.getCursor(), "mscAlias"));
		// Passes false so the file is written once, by the next line.
		disableMsc(msc, false);
		saveMscSettings(getMobileSyncComponentsIData());
	}

	/**
	 * Unloads the component's records from the sync store first. If that throws, the error is
	 * wrapped with DISABLE_ERROR and the state is not changed.
	 */
	public void disableMsc(MobileSyncComponent msc, boolean saveSettings) throws IOException{
		if(!isMscExists(msc)){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.016",new Object[]{msc.getMscAlias()});
		}
		int index = mscList.indexOf(msc);
		msc = mscList.get(index);
		try {
			unloadSyncStore(msc);
		} catch (Exception ex) {
			throw new MobileServerException(MobileSyncComponentHandler.class,DataSyncConstants.DISABLE_ERROR,new Object[]{msc.getMscAlias(), ex});
		} 
		
		msc.setMscState(MobileSyncComponentStates.DISABLED);

		if (saveSettings) {
			saveMscSettings(getMobileSyncComponentsIData());
		}
	}
	
	public void suspendMobileSyncComponent(IData pipeline) throws ValidationException, IOException, MobileServerException{
		
		MobileSyncComponent msc = new MobileSyncComponent();
		
		msc.setMscAlias(IDataUtil.getString(pipeline.getCursor(), "mscAlias"));
		
		if(!isMscExists(msc)){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.016",new Object[]{msc.getMscAlias()});
		}
		
		int index = mscList.indexOf(msc);
		msc = mscList.get(index);
		
		// This check comes before the state check, so a component without business data reports
		// 0701.048 even when it is not enabled.
		if(!msc.isStoreBusinessData()){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.048",new Object[]{msc.getMscAlias()});
		}
		
		// Only ENABLED components can be suspended; suspended or disabled ones get 0701.045.
		if(msc.getMscState() != MobileSyncComponentStates.ENABLED){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.045",new Object[]{msc.getMscAlias()});
		}else{
			msc.setMscState(MobileSyncComponentStates.SUSPENDED);
		}
		saveMscSettings(getMobileSyncComponentsIData());
	}

	private static boolean isFileExists(File configFile){
	
		// Treats an empty file as absent. Initialization therefore skips it, and saveMscSettings
		// calls createNewFile, which leaves an existing file in place.
		return (configFile.exists()) && (configFile.length()!=0);			
	}
	
	private void saveMscSettings(IData data) throws IOException{
		IDataXMLCoder coder = new IDataXMLCoder();
		File configFile = new File(mscConfigFile);
		if(!MobileSyncComponentHandler.isFileExists(configFile)){
			configFile.createNewFile();
		}
		// Writes the given data as the file's full contents, replacing whatever was there.
		coder.writeToFile(configFile, data);	 	
	}

	private void checkIfEnabledOrSuspended(MobileSyncComponent msc) throws MobileServerException{
		// Checks the stored entry's state, not the incoming component's, since the incoming one
		// carries state from the pipeline.
		if(mscList.get(mscList.indexOf(msc)).isEnabled()){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.029",new Object[]{msc.getMscAlias()});
		}else if(mscList.get(mscList.indexOf(msc)).getMscState() == MobileSyncComponentStates.SUSPENDED){
			throw new MobileServerException(MobileSyncComponentHandler.class,"0701.006",new Object[]{msc.getMscAlias()});
		}		
	}
	
	/**
	 * Returns one entry per StandardConflictResolutions value, in declaration order. CLIENTWINS
	 * and SERVERWINS get a crRule array holding the value's name and a label from the core
	 * resource bundle. Any other value gets an empty IData.
	 */
	public IData[] getConflictResolutionTypes(IData pipeline){
		StandardConflictResolutions[] conflictResolutionTypes = StandardConflictResolutions.values();
		IData [] conflictRules =  new IData[conflictResolutionTypes.length];
		for(int i=0;i<conflictResolutionTypes.length;i++){
			IData conflictRule = IDataFactory.create();
			switch (conflictResolutionTypes[i]) {
			case CLIENTWINS:
				String [] clientWinsRule = new String[2];
				clientWinsRule[0] = conflictResolutionTypes[i].getName();
				clientWinsRule[1] = BundleUtil.getBundle(MSLoggingResources.getBundleName(MSLoggingResources.LoggingFacility.CORE)).getString(DataSyncConstants.UI_CLIENT_WINS);
				IDataUtil.put(conflictRule.getCursor(), "crRule", clientWinsRule);
				break;
			case SERVERWINS:
				String [] serverWinsRule = new String[2];
				serverWinsRule[0] = conflictResolutionTypes[i].getName();
				serverWinsRule[1] = BundleUtil.getBundle(MSLoggingResources.getBundleName(MSLoggingResources.LoggingFacility.CORE)).getString(DataSyncConstants.UI_SERVER_WINS);
				IDataUtil.put(conflictRule.getCursor(), "crRule", serverWinsRule);
				break;				
			}			
			conflictRules[i] = conflictRule;			
		}
		return conflictRules;		
	}

	public List<MobileSyncComponent> getMscList() {
		// Returns the live list, so a caller's changes alter the handler's state and the next
		// save.
		return mscList;
	}

	/**
	 * Suspends the enabled components that store business data, keeps the suspended ones that do,
	 * and disables all others.
	 */
	public void doSuspendEnabledMscs() throws IOException {

		// Components that store business data and are enabled or suspended become SUSPENDED. All
		// others, including ones already disabled, go through disableMsc, which unloads their
		// records. An unload failure stops the loop before the file is saved.
		for(int i=0;i<mscList.size();i++){
			MobileSyncComponent msc = mscList.get(i);
			// Suspend only if storeBusinessData is true...
			if ((msc.isEnabled() || msc.getMscState() == MobileSyncComponentStates.SUSPENDED)
					&& msc.isStoreBusinessData()) {
				msc.setMscState(MobileSyncComponentStates.SUSPENDED);
			} else {
				disableMsc(msc, false);
			}
		}
		saveMscSettings(getMobileSyncComponentsIData());
	}
	
	private void loadSyncStore(MobileSyncComponent msc) throws Exception {
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_MSC_ENABLE_LOAD, new Object[] { msc.getMscAlias() });
		SyncStore syncStore = MobileSupportManager.getInstance().getSyncStore();
		
		BackendStore backendStore = new BackendStore(msc);
		 
		Set<SyncMessage> backendData = backendStore.getAll();
		 
		for(SyncMessage syncMessage : backendData) {
			// Each backend record is marked as an UPDATE before it is stored, so the store treats
			// it as a changed record.
			syncMessage.setChangeType(Action.UPDATE);
		 	syncStore.store(syncMessage);
		}
		IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_MSC_ENABLE_LOAD_RECORD_COUNT, new Object[] { msc.getMscAlias(), backendData.size() });

	}
	
	private void unloadSyncStore(MobileSyncComponent msc) throws Exception {
		
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_MSC_DISABLE_UNLOAD,new Object[]{msc.getMscAlias()});		
		SyncStore syncStore = MobileSupportManager.getInstance().getSyncStore();		
		try {
			// Retrieves the component's messages by alias and removes each one by its UID and
			// component name. A SyncStoreException is rethrown wrapped in a plain Exception.
			Set<SyncMessage> messages  = syncStore.retrieve(msc.getMscAlias(), 0L);
			for (SyncMessage message : messages) {
				syncStore.remove(message.getUID(), message.getMscName());
			}
			IMobileDataSyncLogger.coreLogger.info(DataSyncConstants.LOG_MSC_DISABLE_UNLOAD_RECORD_COUNT, new Object[] { msc.getMscAlias(), messages.size() });
		} catch (SyncStoreException sse) {
			throw new Exception(sse);
		}
		
	}

}
