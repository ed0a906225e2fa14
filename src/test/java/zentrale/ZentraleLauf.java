package zentrale;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: the command-station stand-in as its own process, and a TCP client of a server. */
public class ZentraleLauf {
	private final Process prozess;
	private final String port;
	private final PrintStream ein;
	private final LinkedBlockingQueue<String> aus = new LinkedBlockingQueue<>();

	public ZentraleLauf(String port) throws Exception {
		this.port = port;
		prozess = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "zentrale.Zentrale", port)
				.redirectErrorStream(true).start();
		ein = new PrintStream(prozess.getOutputStream(), true);
		lesen(new BufferedReader(new InputStreamReader(prozess.getInputStream())), aus);
		warten(aus, "Zentrale bereit", 10);
		warten(() -> new File(port).exists()); // socat makes the link only after "bereit" is printed
	}

	static void lesen(BufferedReader r, LinkedBlockingQueue<String> q) {
		Thread t = new Thread(() -> {
			try {
				for (String z; (z = r.readLine()) != null;) q.add(z);
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Waits for a line that contains text and returns it; fails after the given seconds. */
	static String warten(LinkedBlockingQueue<String> q, String text, int sekunden) throws InterruptedException {
		long ende = System.currentTimeMillis() + sekunden * 1000L;
		for (String z; (z = q.poll(Math.max(1, ende - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
			if (z.contains(text)) return z;
		}
		throw new AssertionError("nicht empfangen: " + text);
	}

	/** Waits up to 10 s until the condition holds. */
	public static void warten(java.util.concurrent.Callable<Boolean> bedingung) throws Exception {
		long ende = System.currentTimeMillis() + 10000;
		while (!bedingung.call()) {
			if (System.currentTimeMillis() > ende) throw new AssertionError("Bedingung nicht erfüllt");
			Thread.sleep(50);
		}
	}

	/** A mouse click as the programs' buttons listen for it (mouseClicked). */
	public static void mausklick(java.awt.Component c) throws Exception {
		javax.swing.SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c,
				java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, java.awt.event.MouseEvent.BUTTON1)));
	}

	public void ereignis(String zeile) {
		ein.println(zeile);
	}

	public String warten(String text) throws InterruptedException {
		return warten(aus, text, 10);
	}

	/**
	 * Reads away replies that reached the pseudo-terminal after the program closed it: unlike a
	 * serial driver, the pty keeps them for the next opener.
	 */
	public void leeren() throws Exception {
		jssc.SerialPort p = new jssc.SerialPort(port);
		p.openPort();
		Thread.sleep(200);
		p.readBytes();
		p.closePort();
	}

	public void beenden() {
		prozess.destroy();
	}

	/** A client of mbsa or redbox: logs in as "name;ip", waits until the server answers it, reads its lines. */
	public static class Client {
		private final Socket socket;
		private final PrintStream out;
		public final LinkedBlockingQueue<String> zeilen = new LinkedBlockingQueue<>();

		public Client(int port, String name) throws Exception {
			socket = new Socket("127.0.0.1", port);
			out = new PrintStream(socket.getOutputStream(), true);
			lesen(new BufferedReader(new InputStreamReader(socket.getInputStream())), zeilen);
			senden(name + ";127.0.0.1");
			senden("getversion");
			warten("VERSION;");
		}

		public void senden(String zeile) {
			out.print(zeile + "\n");
		}

		public String warten(String text) throws InterruptedException {
			return ZentraleLauf.warten(zeilen, text, 10);
		}

		public void schliessen() throws Exception {
			senden("abmelden");
			socket.close();
		}
	}
}
