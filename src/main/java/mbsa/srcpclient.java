/*
 * Runs one TCP connection on its own thread and writes every received line to the log through
 * mainstart.appendEvent, prefixed with "SRCP: ". sendMessage sends a line ending in "\n". A line
 * handed to sendMessage before the socket is open waits in warteliste, and run flushes the waiting
 * lines in order once it connects.
 */
package mbsa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Client für einen SRCP-Server über TCP: jede empfangene Zeile wird im Log angezeigt,
 * sendMessage schickt eine Zeile. Zeilen vor dem Verbindungsaufbau werden danach gesendet.
 */
public class srcpclient extends Thread {
	private String host;
	private int port;
	private PrintStream out;
	private ArrayList<String> warteliste = new ArrayList<String>();

	public srcpclient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void run() {
		try (Socket socket = new Socket(host, port)) {
			BufferedReader ein = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// out is set and the queue is flushed under the same lock that sendMessage takes. A
			// line therefore either joins the queue before the flush or is written directly, and
			// none is left behind.
			synchronized (this) {
				out = new PrintStream(socket.getOutputStream(), true);
				for (String zeile : warteliste) out.print(zeile + "\n");
				warteliste.clear();
			}
			String zeile;
			while ((zeile = ein.readLine()) != null) {
				mainstart.appendEvent("SRCP: " + zeile);
			}
		} catch (IOException e) {
			mainstart.appendEvent("SRCP Fehler: " + e.getMessage());
		}
		// This line is reached both at end of stream and after a failed connect or read, so every
		// run ends with it.
		mainstart.appendEvent("SRCP Verbindung beendet");
	}

	public synchronized void sendMessage(String zeile) {
		if (out == null) warteliste.add(zeile);
		else out.print(zeile + "\n");
	}
}
