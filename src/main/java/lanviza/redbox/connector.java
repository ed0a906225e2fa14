/*
 * Keeps one TCP connection in static state: the connect task stores the socket's writer in out,
 * and later sends reuse it. Connecting and sending share one single-thread executor, so a send
 * queued while the connect task is still running waits until out is set. Incoming lines are read
 * on a separate thread, and each one is posted to the main looper.
 */
package lanviza.redbox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Verbindung der App zu ihrem Server (mbsa oder redbox) über TCP: Anmeldung "name;ip", dann
 * "getlok". Jede empfangene Zeile geht im Haupt-Thread an main; gesendet wird im Hintergrund.
 */
public class connector {
	private static PrintStream out;
	/**
	 * Runs tasks one at a time in submission order, which keeps outgoing lines in the order
	 * _senden was called.
	 */
	private static final ExecutorService netz = Executors.newSingleThreadExecutor();
	private static final Handler ui = new Handler(Looper.getMainLooper());

	public static void _verbinden(final String server, final int port, final String name) {
		netz.execute(() -> {
			try {
				Socket socket = new Socket(server, port);
				// With autoflush on, each print containing a newline is flushed at once, so both
				// login lines leave immediately.
				out = new PrintStream(socket.getOutputStream(), true);
				out.print(name + ";" + socket.getLocalAddress().getHostAddress() + "\n");
				out.print("getlok\n");
				// The read loop gets its own thread because readLine blocks; on netz it would hold
				// up every later send.
				new Thread(() -> _lesen(socket)).start();
			} catch (IOException e) {
				Log.w("connector", "Verbindung fehlgeschlagen: " + e.getMessage());
			}
		});
	}

	private static void _lesen(Socket socket) {
		try {
			BufferedReader ein = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String zeile;
			while ((zeile = ein.readLine()) != null) {
				final String z = zeile;
				ui.post(() -> main.mostCurrent._empfangen(z));
			}
		} catch (IOException e) {
			Log.w("connector", "Verbindung beendet: " + e.getMessage());
		}
	}

	public static void _senden(final String zeile) {
		netz.execute(() -> {
			// If connecting failed, out is still null and the line is dropped silently.
			if (out != null) out.print(zeile + "\n");
		});
	}
}
