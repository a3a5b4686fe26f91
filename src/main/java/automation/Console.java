/*
 * Runs commands in a remote shell over SSH through JSch and checks their output for expected text.
 * Each Initialize method opens a session and a "shell" channel, wraps the channel's streams in one
 * shared Expect and waits for a prompt from EOF. SendAndFind then sends commands through that
 * Expect. All state is static, and Initialize must succeed before SendAndFind or Close is called.
 */
package automation;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.util.ArrayList;
import java.util.Optional;

public class Console {

	private static String ip = "bmc-host.example";
	private static int port = 22;
	private static String user = "root";	
	private static String pwd = "CHANGE_ME";
	
	private static JSch console;
	private static Expect expect;
	private static Session session;
	private static Session[] sessions;
	
	private static Channel channel;
	private static int timeout = 300;
	
	private static Object[] EOF = new Object[] {"#", "$ "};
	private static boolean found = false;

	public static int iterations = 0;
	
	/**
	 * Copies the caller's patterns first and then appends "#" and "$", so ["login:"] becomes
	 * ["login:", "#", "$"] and an empty list leaves only the two prompts; this "$" has no trailing
	 * space, unlike the default.
	 */
	public static void UpdateEOF(ArrayList<String> EOFList) {
		EOF = new Object[EOFList.size()+2];
		int index = -1;
		for(int i=0; i<EOFList.size(); i++) {
			EOF[i] = EOFList.get(i);
			index = i;
		}
		EOF[index+1] = "#";
		EOF[index+2] = "$";
	}
	
	public static boolean Initialize() {
		
		try {		
			console = new JSch();
			session = console.getSession(user, ip, port);			
			session.setPassword(pwd);
			console.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			// With strict checking on, connect fails unless the host key is already in the user's
			// known_hosts file, and the catch then returns false.
			session.setConfig("StrictHostKeyChecking", "yes");
			session.connect(600000000);
			
			channel = session.openChannel("shell");
			expect = new Expect(channel.getInputStream(), channel.getOutputStream());
			
			channel.connect();
			
			// Reads past the login banner up to the first prompt, so the next send starts at a
			// prompt.
			expect.expect(timeout,false,EOF);

		} catch (Exception e) {e.printStackTrace();return false;}
		
		return true;
	}

	public static boolean Initialize(String IP, int PORT, String USER, String PASS, boolean log) {
				
		try {		
			console = new JSch();
			// The values are stored so that a reconnect through the no-argument Initialize uses
			// them again.
			user = USER;
			pwd = PASS;
			ip = IP;
			port = PORT;
			
			session = console.getSession(USER, IP, PORT);
			
			session.setPassword(PASS);
			console.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session.setConfig("StrictHostKeyChecking", "yes");
			session.connect(600000000);
			
			channel = session.openChannel("shell");
			expect = new Expect(channel.getInputStream(), channel.getOutputStream());
			
			channel.connect();
			
			expect.expect(timeout,log,EOF);

		} catch (Exception e) {e.printStackTrace();return false;}
		
		return true;
	}
	
	public static boolean InitializeWithPopUp(String IP, int PORT, String USER, boolean log) {		
		try {		
			console = new JSch();
			ip = IP;
			port = PORT;
			user = USER;
			session = console.getSession(USER, IP, PORT);
		
			PasswordDialog pd = new PasswordDialog();
	        Optional<String> result = pd.showAndWait();
			// Optional.get throws when the dialog gives back no value, and the catch turns that
			// into false.
			pwd = result.get();
			session.setPassword(pwd);
						
			console.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session.setConfig("StrictHostKeyChecking", "yes");
			session.connect(600000000);
			
			channel = session.openChannel("shell");
			expect = new Expect(channel.getInputStream(), channel.getOutputStream());		
			channel.connect();
			
			expect.expect(timeout,log,EOF);

		} catch (Exception e) {e.printStackTrace();return false;}
		
		return true;
	}
	
	public static Boolean SendAndFind(String command, String text, boolean log) {

		iterations++;
		//Re-open session after too many commands:
		if(iterations>20000) {
			// Reconnects with the stored settings; if that fails, the command is not sent.
			iterations = 0;
			Close();			
			if(!Initialize()) return false;
		}
		
		// Because of &&, the marker is echoed only when the command exits with status zero.
		Console.expect.send(command+" && echo \"complete_check_marker\""+"\n");
		// Each chunk returned by expect is matched without regard to case, so "OK" matches "ok".
		ArrayList<String> data = Console.expect.expect(timeout,log,new Object[] {text});
		for(String d: data) {
			if(d.toLowerCase().contains(text.toLowerCase())) {
				System.out.println(d+"- found");					
				return true;
			}
		}

		return false;
	}	
	
	public static Boolean SendAndFind(String command, String text, int newTimeout, boolean log) {

		iterations++;
		//Re-open session after too many commands:
		if(iterations>20000) {
			iterations = 0;
			// Unlike the other overload, this one catches an exception from Close and returns
			// false.
			try {
				Close();
				if(!Initialize()) return false;
			} catch (Exception e) {e.printStackTrace(); return false;}
		}
		
		expect.send(command+" && echo \"complete_check_marker\""+"\n");

		// newTimeout applies to this call only and leaves the shared timeout unchanged.
		ArrayList<String> data = expect.expect(newTimeout,log,new Object[] {text});
		for(String d: data) {
			if(d.toLowerCase().contains(text.toLowerCase())) {
				System.out.println(d+"- found");					
				return true;
			}
		}

		return false;
	}

	public static void UpdateTimeout(int to) {timeout = to;}
	public static void Close() {expect.close(); session.disconnect();}

	private static void Relogin() {
		
	}
	
	/**
	 * Only stores the values, which take effect at the next no-argument Initialize or reconnect.
	 */
	public static void UpdateParameters(String IP, int PORT, String USER, String PWD) {
		ip = IP;
		port = PORT;
		user = USER;
		pwd = PWD;
	}
}
