/*
 * Stand-in for CLIPS's Java interface (net.sf.clipsrules.jni), which no registry serves:
 * it hands every call on to the real CLIPS interpreter, Debian's package clips.
 */
package net.sf.clipsrules.jni;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CLIPS environment: one clips process, fed one command a line, whose output is read up to its next prompt.
 */
public class Environment {
	private static final String PROMPT = "CLIPS> ";
	private static final Pattern ERROR = Pattern.compile("(?m)^\\[[A-Z]+[0-9]+\\]");
	private static final Pattern FACT = Pattern.compile("<Fact-([0-9]+)>");
	private static final Pattern INTEGER = Pattern.compile("-?[0-9]+");

	private final Writer input;
	private final Reader output;

	public Environment() throws CLIPSException {
		Process process;
		try {
			// The real library runs CLIPS inside the JVM through JNI. This stub starts a separate
			// clips process found on the PATH, so that program must be installed.
			process = new ProcessBuilder("clips").redirectErrorStream(true).start();
		} catch (IOException e) {
			throw new CLIPSException("Unable to start clips: " + e.getMessage());
		}
		// clips goes on after its input ends, so it ends with the JVM
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
		output = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
		readUntilPrompt();
	}

	public void load(String filename) throws CLIPSException {
		String result = command("(load \"" + filename + "\")");
		if(!result.trim().endsWith("TRUE"))
			throw new CLIPSException("Unable to load " + filename + ": " + result.trim());
	}

	public void reset() throws CLIPSException {
		command("(reset)");
	}

	/**
	 * Returns nothing here, while run in the real library returns the number of rules fired.
	 */
	public void run() throws CLIPSException {
		command("(run)");
	}

	public PrimitiveValue eval(String expression) throws CLIPSException {
		String result = command(expression).trim();
		if(!result.startsWith("(") || !result.endsWith(")"))
			return parseAtom(result);

		List<PrimitiveValue> values = new ArrayList<>();
		for(String token : result.substring(1, result.length() - 1).trim().split("\\s+")) {
			if(!token.isEmpty()) values.add(parseAtom(token));
		}
		return new MultifieldValue(values);
	}

	private PrimitiveValue parseAtom(String token) {
		Matcher fact = FACT.matcher(token);
		if(fact.matches()) return new FactAddressValue(this, token, Long.parseLong(fact.group(1)));
		if(INTEGER.matcher(token).matches()) return new PrimitiveValue(Long.valueOf(token));
		return new PrimitiveValue(token);
	}

	private String command(String line) throws CLIPSException {
		try {
			input.write(line + "\n");
			input.flush();
		} catch (IOException e) {
			throw new CLIPSException("Unable to write to clips: " + e.getMessage());
		}
		String result = readUntilPrompt();
		if(ERROR.matcher(result).find()) throw new CLIPSException(result.trim());
		return result;
	}

	private String readUntilPrompt() throws CLIPSException {
		StringBuilder sb = new StringBuilder();
		try {
			while(sb.indexOf(PROMPT, Math.max(0, sb.length() - PROMPT.length())) < 0) {
				int c = output.read();
				if(c == -1) throw new CLIPSException("clips ended: " + sb);
				sb.append((char) c);
			}
		} catch (IOException e) {
			throw new CLIPSException("Unable to read from clips: " + e.getMessage());
		}
		return sb.substring(0, sb.length() - PROMPT.length());
	}
}
