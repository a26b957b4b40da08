/*
 * Runs one command of a small service host against a server folder. main first sets is.server.root
 * when --server is given. It then installs the package config and the sync store pool file if
 * absent, registers the sample contacts package and the mobile support services, runs the logging
 * and sync init services, and postloads both packages. Only then does it dispatch invoke, reload,
 * extract or deploy. The sync shutdown service runs whatever the outcome, and the exit code is 0
 * on success, 1 when the command threw and 2 on bad usage. extract writes components.xml, which
 * deploy reads back.
 */
package example;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.deployer.config.ComponentConfig;
import com.wm.app.b2b.server.deployer.config.ComponentConfigFactory;
import com.wm.app.b2b.server.deployer.config.CompositeConfig;
import com.wm.app.b2b.server.deployer.repository.FileHandler;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.util.coder.IDataXMLCoder;
import com.zallador.mobile.deployer.MSCDeployerImpl;
import com.zallador.mobile.deployer.MobileAppDeployerImpl;
import com.zallador.util.IDataMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import wm.mobile.datasync.logging.LoggingConfig;

/**
 * The example host: it does the service host's part for one command against a server folder.
 *
 * <pre>
 * ExampleHost [--server DIR] invoke folder:service [input.xml] [Header=Value ...]
 * ExampleHost [--server DIR] reload package
 * ExampleHost [--server DIR] extract|deploy composite-folder
 * </pre>
 *
 * The server folder is DIR, else the system property is.server.root, else "server". An invoke
 * with headers stands for an HTTP request; one without stands for a call from inside the server.
 */
public final class ExampleHost {

	private static final String PKG = "WmMobileSupport";
	private static final String[] PKG_CONFIG = { "ZallaDor-IS-MobileSupport.xml" };

	public static void main(String[] args) throws Exception {
		// a is the index of the command; it moves past the --server DIR pair when that pair is
		// given.
		int a = 0;
		if (args.length > 1 && args[0].equals("--server")) {
			System.setProperty("is.server.root", args[1]);
			a = 2;
		}
		// A command and its argument must follow any --server pair; exit code 2 marks bad usage
		// before anything is installed.
		if (args.length < a + 2) {
			System.err.println("usage: ExampleHost [--server DIR] invoke|reload|extract|deploy ARG ...");
			System.exit(2);
		}
		// is.server.root is set above before anything here reads the server folder.
		File root = Server.getResources();
		install(root);
		register();
		// The init services run after register, so the services they call are in the namespace;
		// the sample package is postloaded before WmMobileSupport.
		run("wm.mobile.datasync.logging:init", IDataFactory.create());
		run("wm.mobile.datasync.syncimpl:init", IDataFactory.create());
		PackageManager.postload(sample.contacts.PACKAGE);
		PackageManager.postload(PKG);
		int status = 0;
		try {
			String command = args[a];
			// arg is built for every command but used only by extract and deploy; invoke and
			// reload use the raw strings.
			File arg = new File(args[a + 1]);
			if (command.equals("invoke")) {
				// invoke receives the index of the service name, and its inputs and headers follow
				// that name.
				invoke(args, a + 1);
			} else if (command.equals("reload")) {
				PackageManager.reload(args[a + 1]);
			} else if (command.equals("extract")) {
				extract(arg);
			} else if (command.equals("deploy")) {
				deploy(arg);
			} else {
				throw new IllegalArgumentException("unknown command " + command);
			}
		} catch (Exception e) {
			System.out.println("error: " + e);
			status = 1;
		} finally {
			// In finally, so a failed command still runs the sync shutdown service before
			// System.exit.
			run("wm.mobile.datasync.syncimpl:shutdown", IDataFactory.create());
		}
		System.exit(status);
	}

	/** Installs the package's config files and the sync store pool settings when absent. */
	private static void install(File root) throws Exception {
		// Copies each file named in PKG_CONFIG from the classpath only when it is missing, so an
		// installed config that was edited is kept on later runs.
		File config = new File(new File(new File(root, "packages"), PKG), "config");
		config.mkdirs();
		for (String name : PKG_CONFIG) {
			File file = new File(config, name);
			if (!file.exists()) {
				try (InputStream in = ExampleHost.class.getResourceAsStream("/" + PKG + "/config/" + name)) {
					Files.copy(in, file.toPath());
				}
			}
		}
		// The pool file is jdbc/MobileSupport.properties under the server's conf folder. Its H2
		// file database lives at db/syncstore under the server folder, and INIT runs the schema
		// script whenever a connection is opened.
		File jdbc = new File(new File(Server.getConfDir(), "jdbc"), "MobileSupport.properties");
		if (!jdbc.exists()) {
			jdbc.getParentFile().mkdirs();
			Properties pool = new Properties();
			pool.setProperty("url", "jdbc:h2:file:" + new File(root, "db/syncstore").getAbsolutePath()
					+ ";MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:wm/mobile/datasync/store/MS_SYNCSTORE.sql'");
			pool.setProperty("user", "sa");
			pool.setProperty("password", "");
			pool.setProperty("vendor", "1");
			try (OutputStream out = new FileOutputStream(jdbc)) {
				pool.store(out, "Sync store pool of " + PKG);
			}
		}
	}

	/** Registers the sample business package first, since loading the MSCs validates against it. */
	private static void register() {
		Namespace ns = Namespace.current();
		Package samplePkg = new Package(sample.contacts.PACKAGE);
		NSRecord contact = new NSRecord(samplePkg, sample.contacts.CONTACT);
		// The sample contact type has three single string fields: id, name and city.
		for (String field : new String[] { "id", "name", "city" }) {
			contact.addField(new NSField(field, NSField.FIELD_STRING, 0));
		}
		ns.putNode(contact);
		// The sample services register under the folder sample.contacts, and download and upload
		// then take the mobile support specs as their signatures.
		ns.registerServices(samplePkg, "sample.contacts", sample.contacts.class);
		spec("sample.contacts:download", "wm.mobile.datasync.specs:downloadSpec");
		spec("sample.contacts:upload", "wm.mobile.datasync.specs:uploadSpec");

		Package pkg = new Package(PKG);
		for (Class<?> cls : new Class<?>[] { wm.mobile.datasync.msc.class, wm.mobile.datasync.appimpl.class,
				wm.mobile.datasync.syncimpl.class, wm.mobile.datasync.msui.class }) {
			// Each class registers its services under a folder named by the class's full name.
			ns.registerServices(pkg, cls.getName(), cls);
		}
		ns.registerServices(pkg, "wm.mobile.datasync.logging", LoggingConfig.class);
	}

	private static void spec(String service, String spec) {
		((NSService) Namespace.current().getNode(service)).setSpecification(NSName.create(spec));
	}

	private static IData run(String service, IData input) throws Exception {
		return Service.doInvoke(NSName.create(service), input);
	}

	/**
	 * Each argument after the service name containing = at a position above 0 becomes a header.
	 * Any other argument is read as an XML input file, and the last file given wins. For example,
	 * Accept=text/xml becomes a header, while =x, with = at position 0, is taken as a file name.
	 */
	private static void invoke(String[] args, int from) throws Exception {
		IData input = IDataFactory.create();
		IData headers = null;
		for (int i = from + 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) {
				headers = headers == null ? IDataFactory.create() : headers;
				IDataUtil.put(headers.getCursor(), args[i].substring(0, eq), args[i].substring(eq + 1));
			} else {
				input = new IDataXMLCoder().readFromFile(new File(args[i]));
			}
		}
		// Headers stay null when none are given. They are cleared in finally so later runs in this
		// process, such as the shutdown service, do not see them.
		Service.setRequestHeaders(headers);
		try {
			// The service output is encoded as XML to standard output, followed by a newline.
			new IDataXMLCoder().encode(System.out, run(args[from], input));
			System.out.println();
		} finally {
			Service.setRequestHeaders(null);
		}
	}

	/** Runs both deployers' extract and keeps the list of components in the composite. */
	private static void extract(File composite) throws Exception {
		FileHandler files = new FileHandler(composite);
		List<AcdlReportMessage> messages = new ArrayList<AcdlReportMessage>();
		List<ComponentConfig> components = new ArrayList<ComponentConfig>();
		// Both deployers add to one messages list, and MSC components come before app components
		// in components.xml.
		components.addAll(new MSCDeployerImpl().extract(files, messages));
		components.addAll(new MobileAppDeployerImpl().extract(files, messages));
		List<IData> list = new ArrayList<IData>();
		for (ComponentConfig component : components) {
			IDataMap entry = new IDataMap();
			entry.put("name", component.getName());
			entry.put("type", component.getImplementationType());
			list.add(entry.getIData());
			System.out.println("component " + component.getName());
		}
		IDataMap map = new IDataMap();
		map.put("components", list.toArray(new IData[0]));
		// The composite folder is created if missing before components.xml is written into it.
		composite.mkdirs();
		new IDataXMLCoder().writeToFile(new File(composite, "components.xml"), map.getIData());
		print(messages);
	}

	/** Builds the CompositeConfig from the kept list and runs both deployers, MSCs first. */
	private static void deploy(File composite) throws Exception {
		FileHandler files = new FileHandler(composite);
		// components.xml must come from an earlier extract; the name and type of each entry
		// rebuild one ComponentConfig.
		IData list = files.getFileAsIData(new File(composite, "components.xml"));
		List<ComponentConfig> components = new ArrayList<ComponentConfig>();
		for (IData entry : new IDataMap(list).getAsIDataArray("components")) {
			IDataMap map = new IDataMap(entry);
			components.add(ComponentConfigFactory.createComponentConfig(map.getAsString("name"),
					map.getAsString("type")));
		}
		CompositeConfig config = new CompositeConfig(components);
		List<AcdlReportMessage> messages = new ArrayList<AcdlReportMessage>();
		// Both deployers add to one messages list, which is printed after both have run.
		new MSCDeployerImpl().deploy(config, files, messages);
		new MobileAppDeployerImpl().deploy(config, files, messages);
		print(messages);
	}

	private static void print(List<AcdlReportMessage> messages) {
		for (AcdlReportMessage message : messages) {
			// Each message is printed through its toString.
			System.out.println(message);
		}
	}
}
