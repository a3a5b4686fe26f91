/*
 * Wraps one open VISA session handle and turns each call into a function of the VISA C library
 * through the JNA binding VisaLibrary.INSTANCE, raising JVisaException whenever a call's status is
 * negative. Commands go out as US-ASCII bytes through write. readRaw returns only the bytes the
 * library reports as read. sendAndReceiveString pairs the two for queries and trims the reply.
 */
package automation;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;

import automation.JVisaResourceManager.VisaLibrary;

/**
 * One VISA instrument session, opened by JVisaResourceManager.openInstrument.
 */
public class JVisaInstrument {

	private static final NativeLong VI_ATTR_TMO_VALUE = new NativeLong(0x3FFF001AL);

	public final String RESOURCE_NAME;
	private NativeLong session;

	JVisaInstrument(NativeLong session, String resourceName) {
		this.session = session;
		RESOURCE_NAME = resourceName;
	}

	public void write(String command) throws JVisaException {
		byte[] bytes = command.getBytes(StandardCharsets.US_ASCII);
		JVisaException.check("viWrite", VisaLibrary.INSTANCE.viWrite(session, bytes, new NativeLong(bytes.length), new NativeLongByReference()));
	}

	public byte[] readRaw(int bufferSize) throws JVisaException {
		byte[] buffer = new byte[bufferSize];
		NativeLongByReference count = new NativeLongByReference();
		JVisaException.check("viRead", VisaLibrary.INSTANCE.viRead(session, buffer, new NativeLong(bufferSize), count));
		// The buffer is cut to the count the library returned, so a 65536-byte buffer answered
		// with 20 bytes yields a 20-byte array.
		return Arrays.copyOf(buffer, count.getValue().intValue());
	}

	public String sendAndReceiveString(String command) throws JVisaException {
		write(command);
		return new String(readRaw(65536), StandardCharsets.US_ASCII).trim();
	}

	public void setTimeout(int milliseconds) throws JVisaException {
		JVisaException.check("viSetAttribute", VisaLibrary.INSTANCE.viSetAttribute(session, VI_ATTR_TMO_VALUE, new NativeLong(milliseconds)));
	}

	public void close() throws JVisaException {
		JVisaException.check("viClose", VisaLibrary.INSTANCE.viClose(session));
	}
}
