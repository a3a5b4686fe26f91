/*
 * Opens the VISA default resource manager on construction and keeps its session handle.
 * openInstrument passes that handle to viOpen to get a JVisaInstrument for a resource name. Every
 * native call goes through the JNA interface VisaLibrary, and any negative status becomes a
 * JVisaException naming the call. close ends only the manager's own session.
 */
package automation;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.ptr.NativeLongByReference;

/**
 * The VISA default resource manager, through the VISA C library.
 */
public class JVisaResourceManager {

	interface VisaLibrary extends Library {
		/**
		 * The native library is loaded once, when the interface is first used. It is visa64 or
		 * visa32 on Windows, depending on whether the JVM is 64-bit, and visa on other platforms.
		 */
		VisaLibrary INSTANCE = Native.load(Platform.isWindows() ? (Platform.is64Bit() ? "visa64" : "visa32") : "visa", VisaLibrary.class);

		int viOpenDefaultRM(NativeLongByReference session);
		int viOpen(NativeLong session, String resourceName, NativeLong accessMode, NativeLong openTimeout, NativeLongByReference instrument);
		int viClose(NativeLong session);
		int viWrite(NativeLong instrument, byte[] buffer, NativeLong count, NativeLongByReference returnCount);
		int viRead(NativeLong instrument, byte[] buffer, NativeLong count, NativeLongByReference returnCount);
		int viSetAttribute(NativeLong instrument, NativeLong attribute, NativeLong value);
	}

	private NativeLong session;

	public JVisaResourceManager() throws JVisaException {
		NativeLongByReference reference = new NativeLongByReference();
		JVisaException.check("viOpenDefaultRM", VisaLibrary.INSTANCE.viOpenDefaultRM(reference));
		session = reference.getValue();
	}

	public JVisaInstrument openInstrument(String resourceName) throws JVisaException {
		NativeLongByReference reference = new NativeLongByReference();
		JVisaException.check("viOpen " + resourceName,
				VisaLibrary.INSTANCE.viOpen(session, resourceName, new NativeLong(0), new NativeLong(0), reference));
		return new JVisaInstrument(reference.getValue(), resourceName);
	}

	public void close() throws JVisaException {
		JVisaException.check("viClose", VisaLibrary.INSTANCE.viClose(session));
	}
}
