/*
 * Runs a line-based TCP server that gives each accepted connection its own ClientThread and relays
 * its lines to mainstart. start blocks in an accept loop until stop clears keepGoing and opens a
 * local connection to wake accept; it then closes every client still held. Each ClientThread reads
 * a login line, registers the user with mainstart.libenutzer, hands every later line to
 * mainstart.auswerten_client, and on end of stream, the word "abmelden" or an error, unregisters
 * through remove and closes. The broadcast methods write to all clients, all but one, or one by
 * id, and drop any client whose write fails; they share al with remove under the server's lock.
 */
package mbsa;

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
	/**
	 * Incremented only in the ClientThread constructor, which runs on the accepting thread, so ids
	 * start at 1 and rise by one per connection.
	 */
	private static int uniqueId; private
	ArrayList<ClientThread> al;
	private mainstart sg;
	private SimpleDateFormat sdf;
	private int port;
	/**
	 * Volatile so that stop, called from another thread, is seen by the accept loop.
	 */
	private volatile boolean keepGoing;
	
	
	public Server(int port, mainstart sg) {
		this.sg = sg;
		this.port = port;
		sdf = new SimpleDateFormat("HH:mm:ss");
		al = new ArrayList<ClientThread>();
	}
	public void start() {
		keepGoing = true; 
		try (ServerSocket serverSocket = new ServerSocket(port))
			{
			while(keepGoing) {
				display2("Server waiting for Clients on port " + port + ".");
				// Blocks until a client connects; stop relies on its own dummy connection to
				// return from here and reach the flag check below.
				Socket socket = serverSocket.accept(); 
				if(!keepGoing)
					{
					display2("KEEP");
					break;
					}
				ClientThread t = new ClientThread(socket); 
				// Added under the server lock because broadcast and remove change al from client
				// threads.
				synchronized (this) { al.add(t); }
				t.start();
			}
			display2("KEEP STOP");
			try {
				serverSocket.close();
				for(int i = 0; i < al.size(); ++i) {
					ClientThread tc = al.get(i);
					// Each client is closed in its own try, so an IOException on one does not skip
					// the rest.
					try {
					tc.out.close();
					tc.fromClient.close();
					tc.socket.close();
					}
					catch(IOException ioE) {
					}
				}
			}
			catch(Exception e) {
				display2("Exception closing the server and clients: " + e);
				}
			}
		catch (IOException e) {
			String msg = sdf.format(new Date()) + " Exception on new ServerSocket: " + e + "\n";
			display2(msg);
			}
		}
	protected void stop() {
		keepGoing = false;
		try {
			new Socket("localhost", port).close();
			}
		catch(Exception e) {
		}
		}
	/**
	 * Hands a received line to mainstart only when a mainstart object was given; with none the
	 * line is dropped.
	 */
	private void display(String msg, String user, Integer id) {		
		if (sg != null)
		mainstart.auswerten_client(msg, user, id);
		}
	/**
	 * Without a mainstart object, as when running standalone, messages go to standard output
	 * instead of the event log.
	 */
	private void display2(String msg) {
		if(sg == null) {
			System.out.println(msg);
		}
		else
			{
			mainstart.appendEvent(msg);
			}
	}
	synchronized void broadcast_ausschluss(String message, Integer id) { 
		if (sg != null)
		{
		// Walks backwards so that al.remove(i) shifts only entries already visited.
		for(int i = al.size(); --i >= 0;) { 
			ClientThread ct = al.get(i); 
				// id is unboxed here, so this is a numeric comparison of the ids.
				if (id != ct.id){ 
					if(!ct.writeMsg(message)) {
						al.remove(i);
						sg.appendRoom("Getrennt Client " + ct.username); }
						}
					}
				}
	}
	synchronized void broadcast_client(String message, Integer id) {
		for(int i = al.size(); --i >= 0;) { 
			ClientThread ct = al.get(i); 
				if (id == ct.id){ 
					if(!ct.writeMsg(message)) {
						al.remove(i);
						sg.appendRoom("Getrennt Client " + ct.username);
					}
						}
					}
				}
	synchronized void broadcast(String message) {
		if (sg != null)
		{
		for(int i = al.size(); --i >= 0;) { 
		ClientThread ct = al.get(i);
		if(!ct.writeMsg(message)) {
			al.remove(i);
			sg.appendRoom("Getrennt Client " + ct.username);
			sg.appendRoom("Angemeldet noch " + al.size() + " Benutzer");
			}
		}
		}
	}
	/**
	 * Also unregisters the user from mainstart.libenutzer; returns after the first match, so the
	 * index shift from the removal never matters.
	 */
	synchronized void remove(int id) {
		mainstart.libenutzer.removeBenutzer(id);
		for(int i = 0; i < al.size(); ++i) { 
			ClientThread ct = al.get(i);
			if(ct.id == id) {
				al.remove(i);
				sg.appendRoom("Angemeldet noch " + al.size() + " Benutzer");
				return; 
				}
		}
	}
	public static void main(String[] args) {
		int portNumber = 1500; 
		// A parseable single argument falls through into case 0 and its break; any other count
		// prints usage and returns.
		switch(args.length) {
			case 1:
				try {
					portNumber = Integer.parseInt(args[0]);
					}
				catch(Exception e) {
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
		}

	class ClientThread extends Thread {
		Socket socket;
		BufferedReader fromClient;
		PrintStream out;
		int id;
		String username;
		String IP;
		String Eingang;
		boolean keepGoing2=true;
		/**
		 * The PrintStream flushes on every println, so writeMsg delivers each line at once.
		 */
		ClientThread(Socket socket) {
			id = ++uniqueId;
			this.socket = socket;
			System.out.println("Thread trying to create Object Input/Output Streams");
			try
			{
				out = new PrintStream(this.socket.getOutputStream(), true);
				fromClient = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
			}
			catch (IOException e) {
				display2("Exception beim erstellen Input/output Streams: " + e);
				remove(id);
				return;
				}
		}

		public void run() {
			// This local flag shadows the field of the same name; close sets only the field.
			boolean keepGoing2 = true;
			sg.appendRoom("RUN");
			try
			{
			// The login line is read here, not on the accepting thread, so a client that sends
			// nothing holds up only itself.
			String anmeldung = fromClient.readLine();
			String einsplit[] = anmeldung.split(";");
			username = einsplit[0];
			IP = einsplit[1];
			sg.appendRoom(username + ",id" + id + " verbunden...");
			mainstart.libenutzer.addBenutzer(username,id,IP);
			System.out.println("neuer Benutzer " + username);
			if (username == null)
				display2("Username NULL ");
			while (keepGoing2) {
			
				// isConnected stays true once a socket has connected, so a peer closing is noticed
				// through readLine returning null or through checkError.
				if(!socket.isConnected()) {
					keepGoing2 = false;
					sg.appendRoom(username + "socket geschlossen");
					break;
				}
				if (out == null)
				{
					sg.appendRoom("out=null");
					keepGoing2=false;
					break;
				}
				// checkError flushes and reports whether an earlier write on this stream failed.
				if (out.checkError())
				{
					sg.appendRoom("checkError 2");
					keepGoing2 = false; 
					break; 
				}
				if(socket == null)
				{
					keepGoing2 = false; 
					sg.appendRoom(username + "socket=null"); 
					break; 
				}
				if (!keepGoing2)
				{ 
					sg.appendRoom("keepgoing2");
					break; 
				}
				if (fromClient == null)
				{
					keepGoing2 = false; 
					sg.appendRoom(username + " fromClient==null"); 
					break; 
				}
				
				try 
				{
					String ein = fromClient.readLine(); 
					// The final line is still passed on to display below, even when it is null or
					// the logout word.
					if (ein == null || ein.equals("abmelden") )
					{ display2(username + " abgemeldet mit LOGOUT message.");
						keepGoing2 = false; 
					} 
					display(ein, username, id); 
				}
				catch(IOException e)
				{ 
					display2(username + " abgemeldet mit exception message.");
					keepGoing2 = false; 
					sg.appendRoom(username + " Exception lesen Streams: " + e); 
				}
			}
			}
			catch (Exception e)
			{ display2(username + " XXXX" + e);
			keepGoing2 = false;
			}
			sg.appendRoom(username + id + " abgemeldet es wird geschlossen");
			remove(id);
			close();
			}
		private void close() { 
			// close everything 
			keepGoing2=false;
			if (socket!=null)
			{
			try 
				{socket.close(); 
				sg.appendRoom("Socket geschlossen"); 
				} 
			catch(Exception e) {
				e.printStackTrace(); 
				} 
			}
			if (out!=null)
			{
				out.close();
				sg.appendRoom("out geschlossen");
			}
			if (fromClient!=null)
			{
			try { 
				fromClient.close();
				sg.appendRoom("fromClient geschlossen");} 
				catch(Exception e) {
					e.printStackTrace(); 
					} 
				}
			
			sg.appendRoom("Close"); 
		}
		/**
		 * Returns false instead of writing when the stream already holds an error from an earlier
		 * write; the broadcast callers then drop this client.
		 */
		private boolean writeMsg(String msg) {
			if(!socket.isConnected()) {
				sg.appendRoom("socket geschlossen write");
				return false; 
				}
			if (out.checkError())
			{
				sg.appendRoom("checkError");
				return false;
			}
			out.println(msg);	
			return true;
		}
	}

	}
