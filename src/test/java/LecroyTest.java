/*
 * Runs Lecroy against a ScopeStub on port 5025 that saves into its own folder. The test connects,
 * waits for a trigger, saves the screen as an image and a channel as a data file, then reconnects
 * through the stored IP. Finally it checks that a connect fails once the stub is closed.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import automation.Lecroy;

public class LecroyTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ScopeIsTriggeredAndSaved() throws Exception {
		File saved = folder.newFolder();
		ScopeStub scope = new ScopeStub(saved.toPath());
		Lecroy.UpdateTimeOut(10);
		assertTrue(Lecroy.Initialize("127.0.0.1"));
		assertTrue(Lecroy.WaitForTrigger());
		assertEquals(1, scope.acquisitions);
		// With a 10-second timeout set, the stub must record 9 as the acquire argument, so Lecroy
		// is expected to pass the scope one second less.
		assertEquals("9", scope.settings.get("acquire timeout"));
		assertTrue(Lecroy.SaveWaveform(folder.getRoot().getPath(), "screen"));
		assertEquals(400, ImageIO.read(new File(folder.getRoot(), "screen.png")).getWidth());
		assertFalse(Lecroy.SaveWaveform(folder.getRoot().getPath() + "/missing", "screen"));
		// its closing *IDN? query is answered after the save
		Lecroy.SaveChannelAsMatlab("C2", "title");
		assertTrue(new File(saved, "C2title.dat").exists());
		Lecroy.Close();
		Lecroy.UpdateIP("127.0.0.1");
		assertTrue(Lecroy.InitializeAndWaitForTrigger());
		assertEquals(2, scope.acquisitions);
		Lecroy.test();
		File test = new File(saved, "C1sample_test.dat");
		for (int i = 0; i < 100 && !test.exists(); i++) Thread.sleep(100);
		assertTrue(test.exists());
		scope.server.close();
		scope.join();
		assertFalse(Lecroy.Initialize("127.0.0.1"));
		assertEquals("00FF7F", Lecroy.bytesToHex(new byte[] {0, -1, 127}));
	}
}
