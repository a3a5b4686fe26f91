// Stand-in for the LeCroy oscilloscope on 127.0.0.1:5025, reached through stubs/libvisa.c: it keeps
// what commands set, sends its screen on SCDP and saves into saveDir on DoSave. A new command drops
// an unread reply.
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ScopeStub extends Thread {

	private static final Pattern SET = Pattern.compile("vbs '\\s*([\\w.]+)\\s*=\\s*\"([^\"]*)\"\\s*'");

	public final ServerSocket server;
	public final Map<String, String> settings = new HashMap<>();
	public int acquisitions;
	private final Path saveDir;

	public ScopeStub(Path saveDir) throws Exception {
		server = new ServerSocket(5025, 5, InetAddress.getLoopbackAddress());
		this.saveDir = saveDir;
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> Serve(socket)).start();
			}
		} catch (Exception e) {}
	}

	private void Serve(Socket socket) {
		byte[] reply = null;
		try (DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
			while (true) {
				byte type = in.readByte();
				int n = in.readInt();
				if (type == 'W') {
					byte[] command = new byte[n];
					in.readFully(command);
					reply = Execute(new String(command, "US-ASCII").trim());
				} else if (reply == null) {
					out.writeInt(-1);
				} else {
					int k = Math.min(n, reply.length);
					out.writeInt(k);
					out.write(reply, 0, k);
					reply = k < reply.length ? Arrays.copyOfRange(reply, k, reply.length) : null;
				}
				out.flush();
			}
		} catch (Exception e) {}
	}

	private synchronized byte[] Execute(String command) throws Exception {
		Matcher set = SET.matcher(command);
		// The stub answers *IDN? with a fixed identity string, whereas a real IEEE 488.2
		// instrument reports its own manufacturer, model, serial number and firmware.
		if (command.equals("*IDN?")) return "STAND-IN,SCOPE,0,1.0".getBytes();
		if (command.startsWith("vbs?")) {
			if (command.contains("app.acquisition.acquire")) {
				acquisitions++;
				settings.put("acquire timeout", command.replaceAll(".*acquire\\(\\s*(\\S+).*", "$1"));
				settings.put("app.acquisition.triggermode", "stopped");
			}
			return "1".getBytes();
		}
		if (set.matches()) settings.put(set.group(1), set.group(2));
		else if (command.startsWith("HCSU")) settings.put("HCSU", command.split(",")[1].trim());
		else if (command.equals("SCDP")) return Screen();
		else if (command.contains("app.SaveRecall.Waveform.DoSave")) Save();
		return null;
	}

	private double Sample(String channel, int i) {
		return Math.sin(i * (channel.charAt(1) - '0') * Math.PI / 50 + acquisitions);
	}

	private byte[] Screen() throws Exception {
		BufferedImage image = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.drawString("trigger " + settings.get("app.acquisition.triggermode") + ", acquisitions " + acquisitions, 10, 230);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, settings.get("HCSU"), bytes);
		return bytes.toByteArray();
	}

	private void Save() throws Exception {
		String source = settings.get("app.SaveRecall.Waveform.SaveSource");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++) text.append(i * 1e-6).append('\t').append(Sample(source, i)).append('\n');
		Files.writeString(saveDir.resolve(source + settings.get("app.SaveRecall.Waveform.TraceTitle") + ".dat"), text);
	}
}
