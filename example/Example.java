// A lab test script, run against the stand-ins in stubs/.
import java.io.File;

import automation.Console;
import automation.Kingst;
import automation.Lecroy;

public class Example {

	public static void main(String[] args) throws Exception {
		File folder = new File("target/example");
		folder.mkdirs();
		var ssh = SshServerStub.Start("lab", "secret");
		// Port 0 lets the stub bind any free loopback port, which is why the analyzer's port is
		// read back from its server socket before Kingst.Initialize.
		KingstStub analyzer = new KingstStub(0);
		// The scope stub listens on the fixed port 5025 of the loopback address, so Lecroy is
		// given only the IP.
		ScopeStub scope = new ScopeStub(folder.toPath());

		System.out.println("SSH login: " + Console.Initialize("127.0.0.1", ssh.getPort(), "lab", "secret", false));
		System.out.println("uname says Linux: " + Console.SendAndFind("uname", "Linux", 10, false));
		Kingst.UpdateIP("127.0.0.1");
		Kingst.UpdatePort(analyzer.server.getLocalPort());
		System.out.println("Analyzer connected: " + Kingst.Initialize());
		System.out.println("Sampling started: " + Kingst.StartSampling());
		System.out.println("Scope connected: " + Lecroy.Initialize("127.0.0.1"));
		System.out.println("Triggered: " + Lecroy.WaitForTrigger());
		System.out.println("Screen saved: " + Lecroy.SaveWaveform(folder.getPath(), "screen"));
		// Sampling is stopped before the save, so the exported sample count is fixed at the stop
		// time instead of still growing.
		System.out.println("Sampling stopped: " + Kingst.StopSampling());
		System.out.println("Data saved: " + Kingst.SaveSampling(folder.getPath(), "capture"));
		Console.Close();
		Kingst.CloseStreams();
		Lecroy.Close();
		// The analyzer stub's thread serves a single connection and ends only when its reads hit
		// end of stream, so join comes after CloseStreams.
		analyzer.join();
		scope.server.close();
		ssh.stop();
	}
}
