/*
 * Drives Kingst against a KingstStub on a free loopback port. A device capture and a simulated one
 * are each started, stopped after half a second and saved. The first line of each saved .kvdat
 * file is then checked, and a connect after the stub's socket is closed must fail.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import automation.Kingst;

public class KingstTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void CapturesAreSavedWhereAsked() throws Exception {
		KingstStub analyzer = new KingstStub(0);
		Kingst.UpdateIP("127.0.0.1");
		Kingst.UpdatePort(analyzer.server.getLocalPort());
		assertTrue(Kingst.Initialize());
		assertTrue(Kingst.StartSampling());
		Thread.sleep(500);
		assertTrue(Kingst.StopSampling());
		assertTrue(Kingst.SaveSampling(folder.getRoot().getPath(), "device"));
		assertTrue(Kingst.StartSamplingSimulation());
		Thread.sleep(500);
		assertTrue(Kingst.StopSampling() && Kingst.SaveSampling(folder.getRoot().getPath(), "simulated"));
		Kingst.CloseStreams();
		analyzer.join(10000);
		// Half a second at the stub's 1 kHz gives about 500 samples, so the pattern asks for at
		// least three digits, not starting with 0.
		assertTrue(Header("device").matches("mode=device samples=[1-9]\\d\\d+"));
		assertTrue(Header("simulated").matches("mode=simulate samples=[1-9]\\d\\d+"));
		analyzer.server.close();
		assertFalse(Kingst.Initialize());
	}

	private String Header(String name) throws Exception {
		return Files.readAllLines(folder.getRoot().toPath().resolve(name + ".kvdat")).get(0);
	}
}
