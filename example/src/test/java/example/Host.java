package example;

import com.wm.data.IData;
import com.wm.util.coder.IDataXMLCoder;
import com.zallador.util.IDataMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the example host in a new JVM on a server folder, as its users do. */
class Host {

	final File root;

	Host(File root) {
		this.root = root;
	}

	static class Run {
		int exit;
		String out;
		String err;
		IDataMap output;
	}

	/** Runs one command; options such as -Dis.quiesce=true go before the command's words. */
	Run run(List<String> options, String... command) throws Exception {
		// The child JVM uses the same Java and classpath as the test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path")));
		// Options go before the main class so the JVM reads them, not ExampleHost.
		cmd.addAll(options);
		cmd.addAll(Arrays.asList("example.ExampleHost", "--server", root.getPath()));
		cmd.addAll(Arrays.asList(command));
		File out = File.createTempFile("host", ".out");
		File err = File.createTempFile("host", ".err");
		Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
		// A host that runs longer than 120 seconds is killed and fails the test.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("host did not stop: " + cmd);
		}
		Run run = new Run();
		run.exit = p.exitValue();
		run.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		run.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		out.delete();
		err.delete();
		// Only output that starts as XML is parsed; an "error:" line leaves output null.
		if (run.out.startsWith("<?xml")) {
			run.output = new IDataMap(new IDataXMLCoder().decode(
					new ByteArrayInputStream(run.out.getBytes(StandardCharsets.UTF_8))));
		}
		return run;
	}

	/** Runs one command with no JVM options. */
	Run run(String... command) throws Exception {
		return run(new ArrayList<String>(), command);
	}

	/** Invokes the service on the input pipeline (or none) with the headers given as "Name=Value". */
	Run call(String service, IData input, String... headers) throws Exception {
		List<String> words = new ArrayList<String>(Arrays.asList("invoke", service));
		if (input != null) {
			// The input file must come before the headers, matching the host's word order.
			words.add(write(input));
		}
		words.addAll(Arrays.asList(headers));
		return run(words.toArray(new String[0]));
	}

	/** Like call, and the service must answer with an output pipeline, which it returns. */
	IDataMap invoke(String service, IData input, String... headers) throws Exception {
		Run run = call(service, input, headers);
		if (run.output == null) {
			throw new AssertionError("no output pipeline:\n" + run.out + run.err);
		}
		return run.output;
	}

	/** Writes the pipeline to a new input file beside the server folder. */
	String write(IData input) throws Exception {
		// Written beside the server folder, not inside it, and left in place after the run.
		File in = File.createTempFile("input", ".xml", root.getParentFile());
		new IDataXMLCoder().writeToFile(in, input);
		return in.getPath();
	}

	/** A pipeline of the key/value pairs. */
	static IData data(Object... pairs) {
		IDataMap map = new IDataMap();
		// Pairs are key then value; an odd count fails on the missing value.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map.getIData();
	}
}
