/*
 * Sends plain-text commands over a TCP socket to a sampling service, by default on the local host.
 * Initialize opens the socket and the shared writer and reader. Each later method writes one
 * command, flushes it at once and returns false if the write throws. UpdateIP and UpdatePort only
 * change the stored address, so they take effect at the next Initialize.
 */
package automation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class Kingst {

	private static String ip = "127.0.0.1";
	private static int port = 23367;
	private static BufferedReader in;
	private static OutputStreamWriter out;
	private static Socket socket;
	
	public static boolean Initialize() {
						
		try {		
			socket = new Socket(ip,port);
			out = new OutputStreamWriter(socket.getOutputStream(),"UTF8");
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
		
			// The Socket constructor throws when it cannot connect, so a failure normally reaches
			// the catch and returns false.
			if(!socket.isConnected()) {return false;}
			else {System.out.println("Connection successful!"); return true;}
			
		} catch (Exception e) {e.printStackTrace();return false;}

	}

	public static void CloseStreams() throws IOException {
		in.close();
		out.close();
		socket.close();
	}
	public static boolean StartSampling() {
		try {
			out.write("start");
			out.flush();
		} catch (IOException e) {e.printStackTrace();return false;}
		
		return true;
	}

	public static boolean StartSamplingSimulation() {
		try {
			out.write("start --simulate");
			out.flush();
		} catch (IOException e) {e.printStackTrace();return false;}
		
		return true;
	}
	
	public static boolean StopSampling() {
		try {
			out.write("stop");
			out.flush();
		} catch (IOException e) {e.printStackTrace();return false;}
		
		return true;
	}
	
	public static boolean SaveSampling(String directory, String fileName) {
		try {
			// For example, directory "/data" and fileName "run1" send export-data
			// "/data/run1.kvdat", with the path in quotes.
			out.write("export-data \""+directory+"/"+fileName+".kvdat"+"\"");
			out.flush();
		} catch (IOException e) {e.printStackTrace();return false;}
		
		return true;
	}
	
	public static void UpdateIP(String IP) {ip = IP;}
	public static void UpdatePort(int PORT) {port = PORT;}

}
