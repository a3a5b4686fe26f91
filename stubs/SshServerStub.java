// Stand-in for the SSH server that Console logs in to: Apache MINA SSHD on 127.0.0.1, one user and
// password, whose shell channel runs a real /bin/sh (its prompt and errors on the output stream).
// Its key is the one known host of the tests and the example, whose home is moved to target/ssh.
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

public class SshServerStub {

	public static SshServer Start(String user, String password) throws Exception {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((u, p, session) -> u.equals(user) && p.equals(password));
		server.setShellFactory(new ProcessShellFactory("exec /bin/sh -i 2>&1", "/bin/sh", "-i"));
		server.start();
		Path home = Path.of("target/ssh").toAbsolutePath();
		System.setProperty("user.home", home.toString());
		Files.createDirectories(home.resolve(".ssh"));
		Files.writeString(home.resolve(".ssh/known_hosts"), "[127.0.0.1]:" + server.getPort() + " "
				+ PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
		return server;
	}
}
