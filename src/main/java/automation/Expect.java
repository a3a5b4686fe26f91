package automation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads a stream until one of the given texts shows up, expect-style, and writes commands to it.
 */
public class Expect {

	private OutputStream out;
	private Reader reader;

	public Expect(InputStream in, OutputStream out) {
		this.out = out;
		reader = new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	/**
	 * Waits up to timeout seconds for any of the patterns (literal text) and returns the lines read.
	 */
	public ArrayList<String> expect(int timeout, boolean log, Object[] patterns) {
		StringBuilder read = new StringBuilder();
		char[] buffer = new char[4096];
		long end = System.currentTimeMillis() + timeout * 1000L;
		try {
			while (System.currentTimeMillis() < end) {
				if (!reader.ready()) {Thread.sleep(10); continue;}
				int n = reader.read(buffer);
				if (n < 0) break;
				read.append(buffer, 0, n);
				if (log) System.out.print(new String(buffer, 0, n));
				if (Arrays.stream(patterns).anyMatch(p -> read.indexOf(p.toString()) >= 0)) break;
			}
		} catch (Exception e) {e.printStackTrace();}
		return new ArrayList<>(Arrays.asList(read.toString().split("\r?\n")));
	}

	public void send(String text) {
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (Exception e) {e.printStackTrace();}
	}

	public void close() {
		try {
			reader.close();
			out.close();
		} catch (Exception e) {e.printStackTrace();}
	}
}
