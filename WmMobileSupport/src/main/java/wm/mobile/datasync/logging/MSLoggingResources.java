/*
 * Builds logging resources for the mobile data sync code. A static table maps facility names to a
 * facility code and message bundle, and only CORE is registered. Each instance, built for a class
 * and facility, records that class's facility and creates two journal loggers plus a resource
 * bundle. Static lookups later resolve a class or facility back to a bundle name, bundle or code,
 * falling back to DEFAULT_BUNDLE or "<unknown>". shutdown forgets only the class mappings.
 */
package wm.mobile.datasync.logging;

import com.zallador.g11n.util.wmResourceBundleLoader;
import com.webmethods.sc.LocalizedMessage;
import com.webmethods.sc.logging.log4j2.logger.LoggerFactoryContext;
import com.webmethods.sc.logging.log4j2.logger.WmJournalLogger;
import com.webmethods.sc.logging.log4j2.logger.WmLoggerContext;
import com.webmethods.sc.logging.log4j2.logger.WmLoggerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class MSLoggingResources {
	public static final String NL = System.getProperty("line.separator");

	public enum LoggingFacility {
		CORE
	}

	/**
	 * _myLogger reports this class's own trace and errors; _logger, set by init, is the one handed
	 * out by logger().
	 */
	protected WmJournalLogger _myLogger; // Used by this class to log stuff
	protected WmJournalLogger _logger;
	protected String _bundleName;
	protected ClassLoader _loader;
	protected ResourceBundle _bundle;
	private static String BUNDLE_PACKAGE = "wm.mobile.datasync.logging.resources";
	public static String DEFAULT_BUNDLE = BUNDLE_PACKAGE + ".messages";
	public static final String FACILITY_PROPERTY_FILE_NAME = "wm.mobile.datasync.logging.init.MobileDataSyncFacilitiesBundle";

	/**
	 * Facility name to code-and-bundle table, filled only by the static block below.
	 */
	protected static final HashMap<String, MobileServerLoggingComp> _facilityToMLCHash = new HashMap<String, MobileServerLoggingComp>();

	static {
		// Static initializers run in textual order, so DEFAULT_BUNDLE is already assigned when the
		// CORE entry is stored.
		_facilityToMLCHash.put(LoggingFacility.CORE.name(), new MobileServerLoggingComp("0701", DEFAULT_BUNDLE) );
	}

	/**
	 * Class to facility name, written by every constructor; a later constructor for the same class
	 * overwrites the entry.
	 */
	final static Map<Class<?>, String> _classToFacilityHash = new HashMap<Class<?>, String>();

	public MSLoggingResources(LoggingFacility lf) {
		this(null, lf);
	}

	public MSLoggingResources(Class<?> inClass, LoggingFacility lf) {
		this(inClass, lf.name());
	}

	public MSLoggingResources(Class<?> inClass, String facilityName) {
		// A null class becomes MSLoggingResources itself, which the single-argument constructor
		// relies on.
		Class<?> useClass = getClass(inClass);

		// Keep a mapping of class to facility name
		_classToFacilityHash.put(useClass, facilityName);

		// The facility name must be a key of the table; any other name leaves mlc null and the
		// next line throws NullPointerException.
		MobileServerLoggingComp mlc = _facilityToMLCHash.get(facilityName);

		_bundleName = mlc.getBundleName();
		// _bundleName and _loader must be set before createMyLogger, since getLoggerContext reads
		// _bundleName and createMyLogger passes _loader.
		_loader = useClass.getClassLoader();
		// Create a logger for my own use
		_myLogger = createMyLogger();

		if (_myLogger.isTraceEnabled()) {
			_myLogger.trace("0010.0193", useClass.getName());
		}

		// Builds _logger and _bundle; failures are caught inside init, so construction still
		// completes.
		init(mlc.getFacilityCode());
	
		if (_myLogger.isTraceEnabled()) {
				_myLogger.trace("0010.0194", new Object[] {useClass.getName(), mlc.getFacilityCode(), facilityName,	mlc.getBundleName()});
		}

	}

	protected void init(String facility) {
		// Any Throwable here is logged through _myLogger and not rethrown. A failure before the
		// create call leaves _logger null, and a failed bundle load leaves _bundle null.
		try {
			WmLoggerContext ctx = WmLoggerContext.getInstance(
					_bundleName,
					getComponentID(),
					facility,
					_loader);

			String inId = "localhost:port";
			String inType = "WEBMETHODS";
			String inLoggerName = "IS";

			LoggerFactoryContext lfCtx = LoggerFactoryContext.getInstance(
					inId, inType, inLoggerName);

			WmLoggerFactory wmlf = WmLoggerFactory.getInstance(lfCtx);
			_logger = wmlf.create(ctx);
			
			// The context dump is built only when trace is enabled.
			if (_myLogger.isTraceEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("********************************" + NL);
				sb.append("  Logger factory Context" + NL);
				sb.append("     Base logger Name  : " + lfCtx.getBaseLoggerName() + NL);
				sb.append("     Log Directory Name:" + lfCtx.getLogDirectoryName() + NL);
				sb.append("     Event Source Type :" + lfCtx.getEventSourceType() + NL);
				sb.append("  Logger Context" + NL);
				sb.append("     Component ID     : " + ctx.getComponentId() + NL);
				sb.append("     Sub Component ID : " + ctx.getSubcomponentId() + NL);
				sb.append("     Resource Bundle : "	+ ctx.getResourceBundleName() + NL);
				sb.append("  Logger Factory" + NL);
				sb.append("     TOString  : " + wmlf.toString() + NL);
				sb.append("********************************");
				_myLogger.trace("0010.0195", sb.toString());
			}

			_bundle = getResourceBundle(_bundleName, _loader);
		} catch (Throwable t) {
			_myLogger.error("0030.0104",t.getLocalizedMessage(), t);
		}

	}

	public static String getBundleName(LoggingFacility lf) {
		return getBundleName(lf.name());
	}

	/**
	 * Unlike the constructor, an unknown or null facility name yields DEFAULT_BUNDLE here instead
	 * of failing.
	 */
	public static String getBundleName(String facilityName) {
		String bn = null;
		MobileServerLoggingComp mlc = _facilityToMLCHash.get(facilityName);
		if (mlc != null) {
			bn = mlc.getBundleName();
		} else {
			bn = DEFAULT_BUNDLE;
		}

		return bn;
	}

	/**
	 * @param inClass
	 * @return String - bundle name
	 */
	public static String getBundleName(Class<?> inClass) {
		String bn = null;
		// getClass replaces null, so the check below always passes. Example: getBundleName(null)
		// looks up MSLoggingResources.class, which is mapped to CORE or unmapped, giving
		// DEFAULT_BUNDLE either way.
		Class<?> useClass = getClass(inClass);

		if (useClass != null) {
			MobileServerLoggingComp mlc = getMLCForClass(useClass);
			if (mlc != null) {
				bn = mlc.getBundleName();
			} else {
				// Still not found... use default
				bn = DEFAULT_BUNDLE;
			}
		}

		return bn;
	}

	/**
	 * Returns inClass if not null, or MSLoggingResources.class
	 * 
	 * @param inClass
	 * @return Class
	 */
	private static Class<?> getClass(Class<?> inClass) {
		Class<?> useClass = inClass;
		if (useClass == null) {
			useClass = MSLoggingResources.class;
		}
		return useClass;
	}

	/**
	 * Returns a facility to Mobile Server Logging Component mapping for a given
	 * class
	 * 
	 * @param cl
	 * @return MobileServerLoggingComp
	 */
	private static MobileServerLoggingComp getMLCForClass(Class<?> cl) {
		// Two-step lookup, class to facility name and then facility name to component; the result
		// is null if either step misses.
		MobileServerLoggingComp mlc = null;
		// Search in the cache for class to facility mapping
		String facilityName = _classToFacilityHash.get(cl);
		if (facilityName != null) {
			// Now search for the facility vs component bundle name
			mlc = _facilityToMLCHash.get(facilityName);
		}
		return mlc;
	}

	/**
	 * Returns a resource bundle for a given class
	 * 
	 * @param inClass
	 * @return
	 */
	public static ResourceBundle getResourceBundle(Class<?> inClass) {
		ResourceBundle rb = null;
		// Unlike getBundleName(Class), an unregistered class gives null here rather than the
		// default bundle.
		Class<?> useClass = getClass(inClass);
		if (useClass != null) {
			MobileServerLoggingComp mlc = getMLCForClass(useClass);
			if (mlc != null) {
				String bundleName = mlc.getBundleName();
				ClassLoader loader = useClass.getClassLoader();
				rb = getResourceBundle(bundleName, loader);
			}
		}
		return rb;
	}

	/**
	 * Same as above, but allows specification of a different bundleName
	 * 
	 * @param inBundleName
	 * @param inLoader
	 * @return
	 */
	protected static ResourceBundle getResourceBundle(String inBundleName,
			ClassLoader inLoader) {
		// Resolved for the JVM default locale, not a caller-supplied one.
		return wmResourceBundleLoader.getBundle(inBundleName, Locale.getDefault(),
				inLoader);
	}

	public static String getFacilityCode(LoggingFacility lf) {
		return getFacilityCode(lf.name());
	}

	public static String getFacilityCode(String facilityName) {
		// Null or unregistered names give "<unknown>" rather than null; CORE gives its registered
		// code.
		String retVal = "<unknown>";

		if (facilityName != null) {
			MobileServerLoggingComp loggingComp = _facilityToMLCHash.get(facilityName);
			if (loggingComp != null) {
				retVal = loggingComp.getFacilityCode();
			}
		}
		return retVal;
	}

	public WmJournalLogger logger() {
		return _logger;
	}

	public String bundleName() {
		return _bundleName;
	}

	public ClassLoader loader() {
		return _loader;
	}

	public ResourceBundle bundle() {
		return _bundle;
	}

	/**
	 * Messages use this instance's bundle name and loader, so keys must exist in that facility's
	 * bundle.
	 */
	public LocalizedMessage newMessage(String inKey) {
		return new LocalizedMessage(inKey, bundleName(), loader());
	}

	public LocalizedMessage newMessage(String inKey, Object[] inParams) {
		return new LocalizedMessage(inKey, inParams, bundleName(), loader());
	}


	/**
	 * printStackTrace writes the full trace, including cause chains, into the string buffer.
	 */
	public String getExceptionAsString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Always uses the CORE facility code, whatever facility this instance was built for; the
	 * bundle name and loader come from this instance.
	 */
	private WmJournalLogger createMyLogger() {
		WmJournalLogger wjl = null;
		MobileServerLoggingComp mlc = _facilityToMLCHash.get(LoggingFacility.CORE.name());
		WmLoggerContext ctx = getLoggerContext(mlc, _loader);

		String inId = "localhost:port";
		String inType = "WEBMETHODS";
		String inLoggerName = "IS";

		LoggerFactoryContext lfCtx = LoggerFactoryContext.getInstance(
				inId, inType, inLoggerName);

		WmLoggerFactory wmlf = WmLoggerFactory.getInstance(lfCtx);
		wjl = wmlf.create(ctx);

		return wjl;
	}

	/**
	 * The bundle name comes from the _bundleName field, not from mlc, so that field must already
	 * be set.
	 */
	protected WmLoggerContext getLoggerContext(MobileServerLoggingComp mlc, ClassLoader loader) {
		return WmLoggerContext.getInstance(_bundleName, getComponentID(),
				mlc.getFacilityCode(), loader);
	}
	
	/**
	 * Pair of facility code and message bundle name, set by the constructor and stored as values
	 * of the facility table.
	 */
	protected static class MobileServerLoggingComp {
		String _facCode;
		String _bundleName;

		public MobileServerLoggingComp(String facilityCode, String bundleName) {
			_facCode = facilityCode;
			_bundleName = bundleName;
		}

		public String getBundleName() {
			return _bundleName;
		}

		public String getFacilityCode() {
			return _facCode;
		}
	}

	/**
	 * Clears only the class mappings; after this, getBundleName(Class) gives DEFAULT_BUNDLE and
	 * getResourceBundle(Class) returns null.
	 */
	public static void shutdown() {
		_classToFacilityHash.clear();
	}

	/**
	 * Component ID shared by every logger context here and by LoggingConfig's journal
	 * registration.
	 */
	public static String getComponentID() {
		return "MS";
	}

}
