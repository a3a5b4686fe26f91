package automation;

/**
 * Thrown when a VISA call returns an error status (below 0).
 */
public class JVisaException extends Exception {

	public JVisaException(String call, int status) {
		super(call + " failed with VISA status 0x" + Integer.toHexString(status).toUpperCase());
	}

	static void check(String call, int status) throws JVisaException {
		if (status < 0) {throw new JVisaException(call, status);}
	}
}
