/*
 * Tests Console against an SSH server stub that is started once for the class and stopped after
 * it. One test logs in with given credentials and runs shell commands, checking that SendAndFind
 * finds or misses text in their output. It then logs in again with stored parameters, and finally
 * fails with a wrong password or host name. The other test starts the JavaFX platform and answers
 * the password dialog shown by InitializeWithPopUp, once with OK and once with Cancel.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.server.SshServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import automation.Console;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.*;
import javafx.stage.Window;

public class ConsoleTest {

	private static SshServer server;

	@BeforeClass
	public static void Start() throws Exception {server = SshServerStub.Start("lab", "secret");}

	@AfterClass
	public static void Stop() throws Exception {server.stop();}

	@Test
	public void CommandsRunAndTheirOutputIsSearched() {
		Console.UpdateTimeout(30);
		Console.UpdateEOF(new ArrayList<>(List.of("ready>")));
		long start = System.currentTimeMillis();
		assertTrue(Console.Initialize("127.0.0.1", server.getPort(), "lab", "secret", false));
		// the shell's prompt, kept beside the new one, ends the wait
		assertTrue(System.currentTimeMillis() - start < 20000);
		assertTrue(Console.SendAndFind("expr 6 \\* 7", "42", false));
		// echo prints Ab42 yet ab42 is expected, so this passes only if the search ignores case.
		assertTrue(Console.SendAndFind("echo Ab$((6*7))", "ab42", 2, false));
		assertFalse(Console.SendAndFind("expr 6 \\* 7", "43", 2, false));
		Console.Close();
		Console.UpdateParameters("127.0.0.1", server.getPort(), "lab", "secret");
		assertTrue(Console.Initialize());
		assertTrue(Console.SendAndFind("expr 6 \\* 7", "42", 10, false));
		Console.Close();
		assertFalse(Console.Initialize("127.0.0.1", server.getPort(), "lab", "wrong", false));
		// the server's key is known under 127.0.0.1 alone
		assertFalse(Console.Initialize("localhost", server.getPort(), "lab", "secret", false));
	}

	@Test
	public void PopUpAsksForThePassword() throws Exception {
		Platform.startup(() -> {});
		// Without this, the runtime could exit once the first dialog closes its last window,
		// leaving the second PopUp no FX thread to run on.
		Platform.setImplicitExit(false);
		assertTrue(PopUp(ButtonType.OK));
		assertTrue(Console.SendAndFind("expr 6 \\* 7", "42", 10, false));
		Console.Close();
		assertFalse(PopUp(ButtonType.CANCEL));
	}

	private static boolean PopUp(ButtonType button) throws Exception {
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		Platform.runLater(() -> result.complete(Console.InitializeWithPopUp("127.0.0.1", server.getPort(), "lab", false)));
		// runs inside the dialog's showAndWait
		Platform.runLater(() -> {
			Node pane = Window.getWindows().get(0).getScene().lookup(".dialog-pane");
			((PasswordField) pane.lookup(".password-field")).setText("secret");
			((Button) ((DialogPane) pane).lookupButton(button)).fire();
		});
		return result.get(60, TimeUnit.SECONDS);
	}
}
