package redbox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Server {
	/** Int für die Eindeutigkeit der ID's */
	private static int uniqueId;

	/** ArrayList aller Clients */
	private ArrayList<ClientThread> al;

	/** Quellklasse für die Anzeige */
	private main sg;

	/** Zeitumwandling */
	private SimpleDateFormat sdf;

	/**
	 * Port
	 */
	private int port;

	private volatile boolean keepGoing;

	public Server(int port, main sg) {
		/** GUI or not */
		this.sg = sg;
		// The port number to listen on
		this.port = port;

		/** Systemzeit */
		sdf = new SimpleDateFormat("HH:mm:ss");
		al = new ArrayList<ClientThread>();
	}

	public void start() {
		keepGoing = true;
		/* Create socket server and wait for connection requests */
		/** Das Socket erstellen */
		try (ServerSocket serverSocket = new ServerSocket(port)) {
			// loop to wait for clients
			while (keepGoing) {
				/** Ausgabe des Serverstarts */
				System.out.println("Server waiting for Clients on port " + port + ".");
				this.display2("Server waiting for Clients on port " + port + ".");

				/** Client annehmen */
				Socket socket = serverSocket.accept(); // accept connection
				if (!keepGoing) {
					this.display2("KEEP");
					break;
				}

				/** Client in ArrayLis hinzufügen */
				ClientThread t = new ClientThread(socket); // make a thread of it
				synchronized (this) { al.add(t); } // save it in the ArrayList
				t.start();

				main.send_benutzer();
				main.Senden(main.btnGo.getText());
			}
			this.display2("KEEP STOP");
			try {
				/** Verbindung schließen */
				serverSocket.close();
				for (int i = 0; i < al.size(); ++i) {
					/** Clienten schließen */
					ClientThread tc = al.get(i);
					try {
						tc.out.close();
						tc.fromClient.close();
						tc.socket.close();
						main.send_benutzer();
					} catch (IOException ioE) {
						// not much I can do
					}
				}
			} catch (Exception e) {
				this.display2("Exception closing the server and clients: " + e);
			}
		}
		/** Catch wenn nötigs */
		catch (IOException e) {
			String msg = sdf.format(new Date()) + " Exception on new ServerSocket: " + e + "\n";
			this.display2(msg);
		}
	}

	protected void stop() {
		keepGoing = false;
		// connect to myself as Client to exit statement
		try {
			new Socket("localhost", port).close();
		} catch (Exception e) {
			// nothing
		}
	}

	private void display(String msg, String user, Integer id) {
		if (sg != null)
			main.auswerten_client(msg, user, id);
	}

	private void display2(String msg) {
		if (sg == null)
			System.out.println(msg);
		else
			main.appendEvent(msg);
	}

	/**
	 * Broadcast
	 * 
	 * @param message
	 */
	synchronized void broadcast_ausschluss(String message, Integer id) {
		int i = al.size();
		while (--i >= 0) {
			ClientThread ct = al.get(i);
			if (ct.id != id) {
				/**
				 * wenn Nachricht nicht gesendet werden konnte Thread aus der Liste entfernen
				 */
				if (!ct.writeMsg(message)) {
					al.remove(i);
					System.out.println("Disconnected Client " + ct.username + " removed from list.");
					main.send_benutzer();
				}
			}
		}
	}

	synchronized void broadcast_client(String message, Integer id) {
		int i = al.size();
		while (--i >= 0) {
			ClientThread ct = al.get(i);
			if (ct.id == (id)) {
				/**
				 * wenn Nachricht nicht gesendet werden konnte Thread aus der Liste entfernen
				 */
				if (ct.writeMsg(message) == false) {
					al.remove(i);
					System.out.println("Disconnected Client " + ct.username + " removed from list.");
					/** Benutzer aktualisieren */
					main.send_benutzer();
				}
			}
		}
	}

	/**
	 * Broadcast
	 * 
	 * @param message
	 */
	synchronized void broadcast(String message) {
		int i = al.size();
		while (--i >= 0) {
			ClientThread ct = al.get(i);
			/**
			 * wenn Nachricht nicht gesendet werden konnte Thread aus der Liste entfernen
			 */
			if (!ct.writeMsg(message)) {
				al.remove(i);
				System.out.println("Disconnected Client " + ct.username + " removed from list.");
				/** Benutzer aktualisieren */
				main.send_benutzer();
			}
		}
	}

	/**
	 * Client löschen
	 */
	synchronized void remove(int id) {
		/** Benutzer löschen */
		main.libenutzer.removeBenutzer(id);
		// scan the array list until we found the Id
		for (int i = 0; i < al.size(); ++i) {
			ClientThread ct = al.get(i);
			// found it
			if (ct.id == id) {
				/** Client aus der ArrayList löschen */
				al.remove(i);

				/** Liste neu anzeigen */
				sg.appendRoom("Angemeldet noch " + al.size() + " Benutzer");
				/** Benutzer aktualisieren */
				main.send_benutzer();
				return;
			}
		}
	}

	public static void main(String[] args) {
		/** Port 1500 unless a PortNumber is specified */
		int portNumber = 1500;
		switch (args.length) {
		case 1:
			try {
				portNumber = Integer.parseInt(args[0]);
			} catch (Exception e) {
				System.out.println("Invalid port number.");
				System.out.println("Usage is: > java Server [portNumber]");
				return;
			}
		case 0:
			break;
		default:
			System.out.println("Usage is: > java Server [portNumber]");
			return;

		}
		System.out.println("Usage is: > java Server [portNumber]");
		System.out.println("Usage is: > java Server [portNumber]");
	}

	/**
	 * Einzelne Socket-Verbindungen
	 */
	class ClientThread extends Thread {
		Socket socket;
		BufferedReader fromClient;
		PrintStream out;
		int id;
		String username;
		String IP;
		String Eingang;
		boolean keepGoing2 = true;

		ClientThread(Socket socket) {
			/** Eindeutige ID's generieren */
			id = ++uniqueId;
			this.socket = socket;
			System.out.println("Thread trying to create Object Input/Output Streams");
			try {
				// create output first
				out = new PrintStream(socket.getOutputStream(), true);
				fromClient = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			} catch (IOException e) {
				display2("Exception beim erstellen Input/output Streams: " + e);
				close();
				remove(id);
				return;
			}
		}

		/** loop */
		public void run() {
			boolean keepGoing2 = true;
			sg.appendRoom("RUN");
			try {
				// The login line is read here, not on the accepting thread, so a client that
				// sends nothing holds up only itself.
				String anmeldung = fromClient.readLine();
				if (anmeldung == null)
					throw new IOException("Verbindung vor der Anmeldung beendet");
				String[] einsplit = anmeldung.split(";");
				if (einsplit.length < 2)
					throw new IOException("Anmeldung unvollständig");
				username = einsplit[0];
				IP = einsplit[1];
				sg.appendRoom(username + ",id" + id + " verbunden...");
				main.libenutzer.addBenutzer(username, id, IP);
				System.out.println("neuer Benutzer " + username);
				/** Benutzer aktualisieren */
				main.send_benutzer();
				if (username == null)
					display2("Username NULL ");
				while (keepGoing2 == true) {
					if (socket.isConnected() == false) {
						keepGoing2 = false;
						sg.appendRoom(username + "socket geschlossen");
						break;
					} else if (out == null) {
						sg.appendRoom("out=null");
						keepGoing2 = false;
						break;
					} else if (out.checkError() == true) {
						sg.appendRoom("checkError 2");
						keepGoing2 = false;
						break;
					} else if (socket == null) {
						keepGoing2 = false;
						sg.appendRoom(username + "socket=null");
						break;
					} else if (keepGoing2 == false) {
						sg.appendRoom("keepgoing2");
						break;
					} else if (fromClient == null) {
						keepGoing2 = false;
						sg.appendRoom(username + " fromClient==null");
						break;
					}

					try {
						String ein = fromClient.readLine();
						if (ein == null || ein.equals("abmelden")) {
							display2(username + " abgemeldet mit LOGOUT message.");
							keepGoing2 = false;
						}
						display(ein, username, id);
					} catch (IOException e) {
						display2(username + " abgemeldet mit exception message.");
						keepGoing2 = false;
						sg.appendRoom(username + " Exception lesen Streams: " + e);
					}
				}
			} catch (Exception e) {
				display2(username + " XXXX" + e);
				keepGoing2 = false;
			}
			// if out of the loop then disconnected and remove from client list
			sg.appendRoom(username + id + " abgemeldet es wird geschlossen");
			remove(id);
			close();
		}

		/**
		 * Close Alles
		 */
		private void close() {
			keepGoing2 = false;
			try {
				if (socket != null) {
					socket.close();
					sg.appendRoom("Socket geschlossen");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (out != null) {
				out.close();
				sg.appendRoom("out geschlossen");

			}
			try {
				if (fromClient != null) {
					fromClient.close();
					sg.appendRoom("fromClient geschlossen");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			sg.appendRoom("Close");
		}

		/**
		 * Nachricht an diesen Client senden
		 */
		private boolean writeMsg(String msg) {
			// if Client is still connected send the message to it
			if (socket.isConnected() == false) {
				sg.appendRoom("socket geschlossen write");
				return false;
			} else if (out.checkError() == true) {
				System.out.println("checkError");
				sg.appendRoom("checkError");
				return false;
			}

			out.println(msg);

			System.out.println("out:" + msg);
			return true;
		}

	}
}
