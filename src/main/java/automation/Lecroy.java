/*
 * Controls a networked oscilloscope over VISA through static shared state: one resource manager
 * and one instrument handle, opened by Initialize or InitializeAndWaitForTrigger and then reused
 * by the trigger, screenshot and Matlab save methods until Close releases them. Each operation
 * catches its own exceptions, prints the stack trace and reports success as a boolean, or reports
 * nothing. Address and timeout live in static fields read at call time, so UpdateIP and
 * UpdateTimeOut must run before the open or acquire they should affect.
 */
package automation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

public class Lecroy {

	/**
	 * Stored in milliseconds; the acquire commands turn it into whole seconds by integer division.
	 */
	private static int timeOut = 3600000; // milliseconds
	private static String lecroyIP = "203.0.113.57";

	/**
	 * The read timeout reaches the instrument only when Initialize or InitializeAndWaitForTrigger
	 * calls setTimeout; each acquire sends its own, a second shorter.
	 */
	public static void UpdateTimeOut(int seconds) {
		timeOut = seconds * 1000;
	}

	public static void UpdateIP(String ip) {
		lecroyIP = ip;
	}

	/**
	 * Null until an Initialize method opens them, so every other method needs one of those called
	 * first.
	 */
	private static JVisaResourceManager resourceManager;
	private static JVisaInstrument instrument;

	public static boolean InitializeAndWaitForTrigger() {

		boolean isSucceeded = false;
		try {

			resourceManager = new JVisaResourceManager(); // get resource Manager
			// The VISA resource string is assembled from the current lecroyIP.
			instrument = resourceManager
					.openInstrument("TCPIP0::" + lecroyIP  + "::inst0::INSTR"); 

			System.out.println(instrument.sendAndReceiveString("*IDN?"));
			System.out.println(instrument.RESOURCE_NAME);

			instrument.setTimeout(timeOut);

			// Header off keeps query replies to the bare value; stopping and then selecting single
			// re-arms a fresh single-shot trigger for the acquire below.
			instrument.write("COMM_HEADER OFF"); // conf
			instrument.sendAndReceiveString("vbs? 'return=app.WaitUntilIdle(5)' ");
			instrument.write("vbs 'app.acquisition.triggermode= \"stopped\" ' ");
			instrument.write("vbs 'app.acquisition.triggermode=\"single\" ' ");

			// in seconds, one less than the read's timeout
			instrument.sendAndReceiveString("vbs? 'return=app.acquisition.acquire( " + (timeOut-1000)/1000 + " , False )' ");

			instrument.sendAndReceiveString("vbs? 'return=app.WaitUntilIdle(5)' ");

			isSucceeded = true;
		} catch (Exception e) {

			e.printStackTrace();

		}
		return isSucceeded;
	}

	public static boolean Initialize(String ipAddress){

		boolean isSucceeded = false;
		try {

			resourceManager = new JVisaResourceManager(); // get resource Manager
			// Overwrites the stored address, so a later InitializeAndWaitForTrigger reconnects to
			// this one.
			lecroyIP = ipAddress;
			System.out.println("TCPIP0::" + lecroyIP  + "::INSTR"); 
			instrument = resourceManager
					.openInstrument("TCPIP0::" + lecroyIP  + "::inst0::INSTR"); 

			System.out.println(instrument.sendAndReceiveString("*IDN?"));
			System.out.println(instrument.RESOURCE_NAME);

			instrument.setTimeout(timeOut);

			isSucceeded = true;
		} catch (Exception e) {

			e.printStackTrace();

		}
		return isSucceeded;
	}


	/**
	 * Repeats the arming sequence on the already open handle; it catches only JVisaException, so
	 * other exceptions reach the caller.
	 */
	public static boolean WaitForTrigger() {

		boolean isSucceeded = false;
		try {
			instrument.write("COMM_HEADER OFF"); // conf
			instrument.sendAndReceiveString("vbs? 'return=app.WaitUntilIdle(5)' ");
			instrument.write("vbs 'app.acquisition.triggermode= \"stopped\" ' ");
			instrument.write("vbs 'app.acquisition.triggermode=\"single\" ' ");

			// With the default 3600000 ms the acquire gets (3600000-1000)/1000 = 3599 seconds;
			// after UpdateTimeOut(10) it gets 9.
			instrument.sendAndReceiveString("vbs? 'return=app.acquisition.acquire( " + (timeOut-1000)/1000 + " , False )' ");

			instrument.sendAndReceiveString("vbs? 'return=app.WaitUntilIdle(5)' ");

			isSucceeded = true;
		} catch (JVisaException e) {

			e.printStackTrace();

		}
		return isSucceeded;
	}




	public static boolean SaveWaveform(String directory, String fileName) {

		boolean isSucceeded = false;
		try {			

			String config = "HCSU DEV, JPEG, AREA, DSOWINDOW, PORT, NET ";
			instrument.write(config);
			instrument.write("SCDP ");
			
			// Reads at most 1000000 bytes of the JPEG screen dump and re-encodes them as PNG; if
			// ImageIO cannot decode them it returns null, the write throws and the method returns
			// false.
			byte[] dat = instrument.readRaw(1000000);
			ByteArrayInputStream in = new ByteArrayInputStream(dat);
			BufferedImage image = ImageIO.read(in);
			ImageIO.write(image, "PNG",
					new File(directory + "/" + fileName + ".png"));
			System.out.println("image created - " + fileName + ".png");
			
			isSucceeded = true;

		} catch (Exception e) {

			e.printStackTrace();
		}
		return isSucceeded;
	}

	/**
	 * Cx names the source trace, such as "C1" in test; the settings go to the scope and DoSave
	 * writes the file in the scope's own directory, not on this machine.
	 */
	public static void SaveChannelAsMatlab(String Cx, String traceTitleName) {

		try {

			instrument.write("vbs 'app.SaveRecall.Waveform.SaveSource=\"" + Cx
					+ "\" ' ");

			instrument.write("vbs 'app.SaveRecall.Waveform.SaveTo=\"File\" ' ");

			instrument
					.write("vbs 'app.SaveRecall.Waveform.TraceTitle=\""
							+ traceTitleName + "\" ' ");

			instrument.write("vbs 'app.SaveRecall.Waveform.WaveFormat=\"MATLAB\" ' ");

			instrument
					.write("vbs 'app.SaveRecall.Waveform.WaveformDir=\"C:\\Documents\\matlab_files\\files\\\" ' ");

			instrument.write("vbs 'app.SaveRecall.Waveform.DoSave ' ");

			// The query blocks for a reply, giving a round trip after the save commands before the
			// message is printed.
			System.out.println(instrument.sendAndReceiveString("*IDN?"));
			System.out.println("done saving " + traceTitleName + " in C:\\Documents\\matlab_files\\files");

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	
	/**
	 * Performs the SaveChannelAsMatlab steps for C1 and then closes the connection, so an
	 * Initialize must precede any later call.
	 */
	public static void test(){
		try {

			instrument.write("vbs 'app.SaveRecall.Waveform.SaveSource=\"C1\" ' ");

			instrument.write("vbs 'app.SaveRecall.Waveform.SaveTo=\"File\" ' ");

			instrument
					.write("vbs 'app.SaveRecall.Waveform.TraceTitle=\"sample_test\" ' ");

			instrument.write("vbs 'app.SaveRecall.Waveform.WaveFormat=\"MATLAB\" ' ");

			instrument
					.write("vbs 'app.SaveRecall.Waveform.WaveformDir=\"C:\\Documents\\matlab_files\\files\\\" ' ");

			instrument.write("vbs 'app.SaveRecall.Waveform.DoSave ' ");

		System.out.println("hhh");
		Close();
		} catch (Exception e) {

			e.printStackTrace();
		}		
	}
	
    
    final private static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two hex digits, high nibble first; & 0xFF removes sign extension, so byte
     * -1 gives 255 and then "FF", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

	/**
	 * Closes the instrument before its manager; exceptions propagate and the fields keep their
	 * closed handles.
	 */
	public static void Close() throws Exception {

		instrument.close();
		resourceManager.close();
	}
	
}
