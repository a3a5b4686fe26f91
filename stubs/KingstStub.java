// Stand-in for the logic analyzer software's socket server, on 127.0.0.1: it samples at 1 kHz from
// start to stop, and export-data writes the mode, the sample count, then a digit a sample.
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KingstStub extends Thread {

	private static final Pattern COMMAND = Pattern.compile("start --simulate|start|stop|export-data \"([^\"]*)\"");

	public final ServerSocket server;
	private String mode = "none";
	private long started = System.currentTimeMillis(), stopped = started;

	public KingstStub(int port) throws Exception {
		server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		setDaemon(true);
		start();
	}

	public void run() {
		try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
			socket.setSoTimeout(100);
			StringBuilder buffer = new StringBuilder();
			byte[] bytes = new byte[4096];
			for (int n = 0; n >= 0;) {
				boolean idle = false;
				try {
					n = in.read(bytes);
					if (n > 0) buffer.append(new String(bytes, 0, n, "UTF-8"));
				} catch (SocketTimeoutException e) {idle = true;}
				Matcher m = COMMAND.matcher(buffer);
				// "start" at the end of the buffer waits for a pause: " --simulate" may follow
				while (m.lookingAt() && (idle || n < 0 || !m.hitEnd())) {
					Handle(m.group(), m.group(1));
					buffer.delete(0, m.end());
					m.reset();
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	private void Handle(String command, String path) throws Exception {
		if (command.startsWith("start")) {
			mode = command.equals("start") ? "device" : "simulate";
			started = System.currentTimeMillis();
			stopped = 0;
		} else if (command.equals("stop")) {
			stopped = System.currentTimeMillis();
		} else {
			int samples = (int) ((stopped > 0 ? stopped : System.currentTimeMillis()) - started);
			StringBuilder file = new StringBuilder("mode=" + mode + " samples=" + samples + "\n");
			// with no device attached only the simulation has a signal: a square wave
			for (int i = 0; i < samples; i++) file.append(mode.equals("simulate") ? i / 10 % 2 : 0);
			Files.writeString(Paths.get(path), file);
		}
	}
}
