/*
 * Eager singleton mapping each conflict rule type to one shared resolver instance, all built once
 * in the private constructor. Lookups either take a rule type directly or derive the rule name
 * from a sync component's settings, and both return null when nothing matches. The resolvers
 * registered here keep no fields, so sharing them carries no state from one call to the next.
 */
package com.zallador.mobile.datasync.conflict;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.zallador.mobile.datasync.msc.ConflictResolution;
import com.zallador.mobile.datasync.msc.MobileSupportManager;
import com.zallador.mobile.datasync.msc.MobileSyncComponent;

import java.util.HashMap;
import java.util.Map;

import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * Singleton class which populates the resolver map. The resolver map is used to
 * retrieve appropriate resolver object for each conflict rule
 * 
 * 
 */
public class RuleManager {

	private static RuleManager ruleManager = new RuleManager();
	private Map<ConflictResolution, ConflictResolver> resolverMap = new HashMap<ConflictResolution, ConflictResolver>();

	private RuleManager() {
		ConflictResolver clientWins = new ClientWins();
		ConflictResolver serverWins = new ServerWins();
		ConflictResolver clientWinsSimple = new ClientWinsSimple();
		ConflictResolver serverWinsSimple = new ServerWinsSimple();

		resolverMap.put(clientWins.getRuleType(), clientWins);
		resolverMap.put(serverWins.getRuleType(), serverWins);
		resolverMap.put(clientWinsSimple.getRuleType(), clientWinsSimple);
		resolverMap.put(serverWinsSimple.getRuleType(), serverWinsSimple);
		IMobileDataSyncLogger.coreLogger.debug(DataSyncConstants.LOG_CR_INIT, new Object[] { resolverMap.size() });
	}

	public static RuleManager getInstance() {
		return ruleManager;
	}

	public ConflictResolver getResolver(ConflictResolution conflictResolution) {
		return resolverMap.get(conflictResolution);

	}

	/**
	 * The component's rule name gets " Simple" appended when it keeps no business data, then must
	 * equal a known resolution's name exactly; e.g. rule R becomes "R Simple".
	 */
	public ConflictResolver getResolver(MobileSyncComponent msc) {
		for (ConflictResolution resolutions : MobileSupportManager.getConflictResolutions()) {
			String rule = msc.getConflictRule();
			if (!msc.isStoreBusinessData()) {
				rule = rule + " Simple";

			}
			if (resolutions.getName().equals(rule)) {
				return getResolver(resolutions);
			}
		}
		// Returns null when no resolution name matches.
		return null;
	}

}
