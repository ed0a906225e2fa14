/*
 * Runs the Redbox server window, which holds the loco, turnout and user tables, a TCP server for
 * clients, and a send queue to the central unit over a serial port. Client lines enter
 * auswerten_client, which updates the tables and replies to one client, to all clients, or to all
 * but the sender. It also enqueues commands for the central unit. The queue is four parallel lists
 * that must keep the same length. comsenden writes only the head entry and sets bcomsperre, and
 * comentsperren removes that head and unlocks, so one entry is outstanding at a time. Most state
 * is static and shared by the Swing thread and the other threads that call in.
 */
package redbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Start und Mittelpunkt des Redbox-Servers: Fenster, TCP-Server für die Clients und die
 * Sendeliste zur Zentrale (system).
 */
public class main extends JFrame {

	private static final long serialVersionUID = 1L;
	private static String Version = "V1.00";
	/**
	 * Reply keyword of the string command currently outstanding, such as LOCADD. It is set to ""
	 * while a byte command is outstanding.
	 */
	public static String systemabfragestring;
	public static String systemempfang = "";
	/**
	 * Extra data of the outstanding command, copied from its listesendenabfrage entry.
	 */
	public static String[] erweiterteabfrage;
	/**
	 * Byte pattern of the outstanding byte command. It is null while a string command is
	 * outstanding.
	 */
	public static byte[] systemabfragebyte;
	public static SerialPort serialPort;
	private static Server server;
	private static JTextArea event;
	public static JComboBox<String> cb_comport;
	private static JTextField tPortNumber;
	public static JButton btnRedbox;
	public static JButton btnGo;
	public static JButton btnServer;
	/**
	 * Send queue. listesenden holds either a String (with "\r" appended) or a byte[]. The other
	 * three lists hold, at the same index, the byte pattern, the reply keyword and the extra data,
	 * with null in the slot that does not apply.
	 */
	public static ArrayList<Object> listesenden = new ArrayList<Object>();
	public static ArrayList<byte[]> listesendenbyte = new ArrayList<byte[]>();
	public static ArrayList<String> listesendenstring = new ArrayList<String>();
	public static ArrayList<String[]> listesendenabfrage = new ArrayList<String[]>();
	/**
	 * Receive buffers. They are emptied on reconnect and each time comentsperren runs.
	 */
	public static ArrayList<Byte> systemempfangbyte = new ArrayList<Byte>();
	/**
	 * Send lock. It is true while a queued command is outstanding, and also from class load until
	 * the constructor ends, so nothing is written before the window exists.
	 */
	public static Boolean bcomsperre = true;
	/**
	 * com_schreiben sets this for LOCADD, LOCDUMP and TRKDUMP. While it is true, Abfrage_mc queues
	 * no XEvent.
	 */
	public static Boolean langeabfrage = false; // Lange Abfrage Überspringen
	public static final model lilok = new model();
	public static final mweichen liweichen = new mweichen();
	public static final modelbenutzer libenutzer = new modelbenutzer();
	/**
	 * Abfrage_mc drains this front to back, sending each loco once.
	 */
	public static final Vector<lokklasse> liloksend = new Vector<lokklasse>(); // von XEvtLok geänderte Loks
	public static byteklasse by = new byteklasse();
	/**
	 * Feedback values, all starting as "0". The first index is 0..51 and the second 0..17, and
	 * S88GET and getrmE index the array directly with client numbers.
	 */
	public static String[][] s88 = new String[52][18];

	/** Startet das Fenster, den Server und verbindet die Zentrale; args[0] wählt den Comport. */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					main window = new main();
					window.setVisible(true);
					// The chosen port is selected before serverkontrolle and Systemverbinden run.
					// A name that is not in the list leaves the first port selected.
					if (args.length > 0) cb_comport.setSelectedItem(args[0]);
					window.serverkontrolle();
					Systemverbinden(true);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Fehler..." + e.getMessage(), "Redbox", JOptionPane.WARNING_MESSAGE);
				}
			}
		});
	}

	public main() {
		// Creates turnouts 1 to 2040 with "0" and "???", so those numbers exist before any client
		// asks for them.
		for (Integer x = 1; x < 2041; x++) {
			liweichen.addWeiche(new weichenklasse(x.toString(), "0", "???"));
		}
		for (int a = 0; a < 52; a++) {
			for (int b = 0; b < 18; b++) {
				s88[a][b] = "0";
			}
		}
		setTitle("Redbox-Server " + Version);
		setBounds(100, 100, 820, 500);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel panel = new JPanel();
		// The port list is read once here. setport and getserverinfo read it again later.
		cb_comport = new JComboBox<String>(new DefaultComboBoxModel<String>(SerialPortList.getPortNames()));
		cb_comport.setPreferredSize(new Dimension(150, 23));
		btnRedbox = new JButton("Verbinden");
		btnRedbox.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnRedbox.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Systemverbinden(true);
			}
		});
		btnGo = new JButton("GO");
		btnGo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnGo.setFont(new Font("Tahoma", Font.BOLD, 12));
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The button text stands for the power state: GO or SHORT sends power off, and
				// STOP or HALT sends power on. Any other text, such as ??? or TPM, makes a click
				// do nothing.
				if (btnGo.getText().equals("GO") || btnGo.getText().equals("SHORT")) {
					Senden_system_byte(by.XPwrOff, by.XPwrOff, null, "XPwrOff Knopf");
				} else if (btnGo.getText().equals("STOP") || btnGo.getText().equals("HALT")) {
					Senden_system_byte(by.XPwrOn, by.XPwrOn, null, "XPwrOn Knopf");
				}
			}
		});
		tPortNumber = new JTextField("12345", 6);
		btnServer = new JButton("Server starten...");
		btnServer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnServer.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				serverkontrolle();
			}
		});
		panel.add(cb_comport);
		panel.add(btnRedbox);
		panel.add(btnGo);
		panel.add(new JLabel("Server Port"));
		panel.add(tPortNumber);
		panel.add(btnServer);
		getContentPane().add(panel, BorderLayout.NORTH);
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		event = new JTextArea();
		event.setLineWrap(true);
		event.setFont(new Font("Arial", Font.PLAIN, 11));
		tabbedPane.addTab("Log", new JScrollPane(event));
		tabbedPane.addTab("Loks", new JScrollPane(new JTable(lilok)));
		tabbedPane.addTab("Weichen", new JScrollPane(new JTable(liweichen)));
		tabbedPane.addTab("Benutzer", new JScrollPane(new JTable(libenutzer)));
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		// Lifts the initial lock. Entries already queued wait until the next comsenden call.
		bcomsperre = false;
	}

	/** Startet den Server auf dem Port aus dem Fenster oder beendet ihn. */
	private void serverkontrolle() {
		// Acts as a toggle: with a server running, the button stops it and resets the controls for
		// a new start.
		if (server != null) {
			server.stop();
			server = null;
			tPortNumber.setEditable(true);
			btnServer.setText("Server starten...");
			btnServer.setBackground(Color.gray);
			return;
		}
		int port;
		try {
			// If the port text is not a number, no server starts and the controls stay as they
			// are.
			port = Integer.parseInt(tPortNumber.getText().trim());
		} catch (Exception er) {
			appendEvent("Invalid port number");
			return;
		}
		server = new Server(port, this);
		// server is assigned before ServerRunning is constructed, so its eigener field captures
		// this new instance.
		new ServerRunning().start();
		tPortNumber.setEditable(false);
		btnServer.setText("Server beenden...");
		btnServer.setBackground(Color.green);
	}

	class ServerRunning extends Thread {
		/**
		 * Initialised on the calling thread when the thread object is created, so it keeps the
		 * server created by serverkontrolle even after the field changes.
		 */
		private final Server eigener = server;

		public void run() {
			eigener.start();
			// A server started again in the meantime keeps the field and the button.
			if (server != null && server != eigener) return;
			tPortNumber.setEditable(true);
			appendEvent("Server beendet");
			server = null;
			btnServer.setText("Server starten...");
			btnServer.setBackground(Color.gray);
		}
	}

	/**
	 * Verbinden-Knopf (true): verbindet die Zentrale oder trennt sie, wenn sie verbunden ist.
	 * Nach einem Lesefehler (false) wird nur getrennt, nicht neu verbunden.
	 */
	static void Systemverbinden(Boolean verbinden) {
		// With false and no open port there is nothing to disconnect, so the queue and buffers are
		// kept.
		if (!verbinden && (serialPort == null || !serialPort.isOpened())) return;
		// "???" marks the central unit as not connected. VerbindungstestMC reconnects while the
		// button shows it, and GO clicks are ignored.
		btnGo.setText("???");
		// All four lists are cleared together so their indices stay aligned; bcomsperre is left as
		// it was.
		listesenden.clear();
		listesendenbyte.clear();
		listesendenstring.clear();
		listesendenabfrage.clear();
		systemempfang = "";
		systemempfangbyte.clear();
		appendEvent("Sendelisten gelöscht!");
		system.verbinden_mc();
	}

	/** Die Zentrale wird vom 20-ms-Timer in system gelesen; der Listener liest nichts. */
	public static class SerialPortReader implements SerialPortEventListener {
		public void serialEvent(SerialPortEvent event) {
		}
	}

	/**
	 * These three methods append "\n" and hand the line to the running server, with or without the
	 * client id. Without a server the line is dropped and only the failure is logged.
	 */
	public static void Senden_Client(String ausgabe, Integer id) {
		if (server != null) {
			server.broadcast_client(ausgabe + "\n", id);
		} else appendEvent("Senden fehlgeschlagen...");
	}

	public static void Senden_Ausschluss(String ausgabe, Integer id) {
		if (server != null) {
			server.broadcast_ausschluss(ausgabe + "\n", id);
		} else appendEvent("Senden fehlgeschlagen...");
	}

	public static void Senden(String ausgabe) {
		if (server != null) {
			server.broadcast(ausgabe + "\n");
		} else appendEvent("Senden fehlgeschlagen...");
	}

	/** Benutzerliste an alle Clients, wie die Antwort auf getbenutzer. */
	public static void send_benutzer() {
		Senden("delben");
		for (int i = 0; i < libenutzer.getRowCount(); i++) {
			Senden(libenutzer.elemsenden(i));
		}
	}

	/** Jeder Wert aus rbinfo als eigene Zeile an alle Clients. */
	public static void send_setting() {
		// getFields lists public fields, each read as a static value with get(null). For example,
		// a field x holding 5 goes out as setting;x;5.
		for (java.lang.reflect.Field f : rbinfo.class.getFields()) {
			try {
				Senden("setting;" + f.getName() + ";" + f.get(null));
			} catch (IllegalAccessException e) {
				appendEvent(e.getMessage());
			}
		}
	}

	/**
	 * Queues a text command together with its reply keyword, puts null in the byte slot, and tries
	 * to send at once. It shares the class lock with the other queue methods, so the four lists
	 * always grow together.
	 */
	public static synchronized void Senden_system_string(String ausgabe, String auswertestring, String[] abfrage) {
		listesenden.add(ausgabe + "\r");
		listesendenstring.add(auswertestring);
		listesendenbyte.add(null);
		listesendenabfrage.add(abfrage);
		comsenden();
	}

	/**
	 * Byte counterpart: it queues the command bytes with the pattern used to match the answer and
	 * puts null in the keyword slot. hinweis is logged first when it is given.
	 */
	public static synchronized void Senden_system_byte(byte[] ausgabe, byte[] auswertebyte, String[] abfrage, String hinweis) {
		if (hinweis != null) appendEvent(hinweis);
		listesenden.add(ausgabe);
		listesendenbyte.add(auswertebyte);
		listesendenstring.add(null);
		listesendenabfrage.add(abfrage);
		comsenden();
	}

	/**
	 * Re-queues every loco's init string with keyword LOCADD. For each loco that heads its
	 * consist, it also re-queues the consist.
	 */
	public static void Lokinit() {
		for (int i = 0; i < lilok.getRowCount(); i++) {
			Senden_system_string(lilok.InitTams(i), "LOCADD", null);
			lokklasse lo = lilok.getlokAt(i);
			if (lo.getTraktion().equals("?") == false) {
				// The first entry of the consist list, with "!" removed, is the head. For consist
				// "!5,7", loco 5 queues "xTRKADD !5,7" and loco 7 queues nothing.
				String[] splitlok = lo.getTraktion().split(",");
				String adresse = splitlok[0];
				adresse = adresse.trim();
				if (adresse.contains("!")) adresse = adresse.replace("!", "");
				if (lo.getAdresse().equals(adresse)) Senden_system_string("xTRKADD " + lo.getTraktion(), "TRKADD", new String[] { lo.getTraktion() });
			}
		}
	}

	/**
	 * Writes the queue head if the queue is unlocked and not empty, then locks it. The entry stays
	 * in the lists until comentsperren removes it.
	 */
	public static synchronized void comsenden() {
		if (bcomsperre == true) return;
		if (listesenden.size() == 0) return;
		Boolean FehlerinListe = false;
		// If listesenden has entries but a parallel list is empty, the lists are out of step. All
		// four are discarded instead of sending mismatched data.
		if (listesendenbyte.size() == 0) FehlerinListe = true;
		if (listesendenstring.size() == 0) FehlerinListe = true;
		if (listesendenabfrage.size() == 0) FehlerinListe = true;
		if (FehlerinListe == true) {
			listesenden.clear(); listesendenbyte.clear(); listesendenstring.clear(); listesendenabfrage.clear();
			appendEvent("Fehler in Liste 1"); return;
		}
		bcomsperre = true;
		com_schreiben(listesenden.get(0), listesendenbyte.get(0), listesendenstring.get(0), listesendenabfrage.get(0));
	}

	/**
	 * Sends one queue entry. A String is written as text and a byte[] as raw bytes, and each first
	 * records which answer to expect.
	 */
	public static void com_schreiben(Object ausgabe, byte[] buffergesendet, String stringgesendet, String[] abfrage) {
		// With no port, comentsperren drops the head and calls comsenden again, so the rest of the
		// queue is dropped the same way, one entry per call.
		if (serialPort == null) { appendEvent("COMPORT nicht initialisiert"); comentsperren("COMPORT"); return; }
		try {
			if (ausgabe instanceof String) {
				systemabfragestring = stringgesendet;
				// Any of these three keywords sets langeabfrage, which pauses XEvent polling in
				// Abfrage_mc.
				if (stringgesendet.equals("LOCADD")) langeabfrage = true;
				if (stringgesendet.equals("LOCDUMP")) langeabfrage = true;
				if (stringgesendet.equals("TRKDUMP")) langeabfrage = true;
				// A TPMstart entry is not written as queued; it starts a timed sequence instead.
				if (stringgesendet.equals("TPMstart") == false) { // Kommando senden
					erweiterteabfrage = abfrage;
					systemabfragebyte = null;
					serialPort.writeString((String) ausgabe);
				} else { // TPM wird ausgeführt
					appendEvent("TPM gestartet");
					serialPort.writeString("xLS 80,MM1,27a\r");
					serialPort.writeString("x@@\r");
					btnGo.setText("TPM");
					btnGo.setBackground(Color.magenta);
					String cv = abfrage[0];
					String wert = abfrage[1];
					// Each step runs on its own java.util.Timer, timed from now: xTPM 80 at 10 s,
					// two xLS lines at 15 s, xL lines at 17 s and 20 s, and power off at 22 s.
					// With CV and value both "3", the 20 s line is xL 3,0,0,1,0,0,0,0.
					new Timer().schedule(new Tasksenden("xTPM 80", "TPM", new String[0], true), 10000);
					Senden("hinweis;TPM gestartet!");
					new Timer().schedule(new Tasksenden("xLS " + cv + ",MM2,27a", "LS", new String[0], true), 15000);
					new Timer().schedule(new Tasksenden("xLS " + wert + ",MM2,27a", "LS", new String[0], true), 15000);
					new Timer().schedule(new Tasksenden("xL " + cv + ",0,0,0,0,0,0,0", "L", new String[0], true), 17000);
					if (cv.equals(wert)) {
						new Timer().schedule(new Tasksenden("xL " + wert + ",0,0,1,0,0,0,0", "L", new String[0], true), 20000);
					} else {
						new Timer().schedule(new Tasksenden("xL " + wert + ",0,0,0,0,0,0,0", "L", new String[0], true), 20000);
					}
					new Timer().schedule(new Tasksendenbyte(by.XPwrOff, by.XPwrOff, null), 22000);
				}
			}
			if (ausgabe instanceof byte[]) {
				// For a LOK change (abfrage is "lok", address, client id), the other clients get
				// the loco's current step and direction as the bytes go out.
				if (abfrage != null && abfrage.length > 2 && abfrage[0].equals("lok")) {
					lokklasse lo = lilok.getlok(abfrage[1]);
					Integer id = Integer.parseInt(abfrage[2]);
					if (lo != null) {
						Senden_Ausschluss("LOK;" + lo.getAdresse() + ";" + lo.getFS() + ";" + lo.getRichtung(), id);
					}
				}
				// An empty keyword plus the stored pattern mark a byte command as outstanding.
				systemabfragestring = "";
				systemabfragebyte = buffergesendet;
				erweiterteabfrage = abfrage;
				serialPort.writeBytes((byte[]) ausgabe);
			}
		} catch (SerialPortException e) {
			e.printStackTrace();
			appendEvent("Fehler beim schreiben COMPORT");
		}
	}

	/** Abfrage alle 200 ms: XEvent, solange keine lange Abfrage läuft; geänderte Loks an die Clients. */
	public static void Abfrage_mc() {
		// Each changed loco is sent once and then removed.
		while (!liloksend.isEmpty()) {
			lokklasse lo = liloksend.remove(0);
			Senden("LOK;" + lo.getAdresse() + ";" + lo.getFS() + ";" + lo.getRichtung());
		}
		if (btnGo.getText().equals("TPM")) return;
		// langeabfrage skips only the XEvent; the changed locos above are still sent.
		if (langeabfrage == false) Senden_system_byte(by.XEvent, by.XEvent, null, null);
	}

	/**
	 * Completes the outstanding entry: it clears the receive buffers, removes the head from all
	 * four lists, unlocks, and sends the next entry.
	 */
	public static synchronized void comentsperren(String hinweis) {
		// If nothing is outstanding, the head is kept and sending resumes, so a repeated release
		// does not drop an entry that was never sent.
		if (bcomsperre == false) {
			appendEvent("bereits entsperrt...");
			comsenden();
			systemempfang = "";
			systemempfangbyte.clear();
			return;
		}
		// An empty queue is only logged here; the check below then clears the lists and unlocks.
		if (listesenden.size() == 0) appendEvent("listesenden.size()==0 in entsperren");
		Boolean FehlerinListe = false;
		if (listesendenbyte.size() == 0) FehlerinListe = true;
		if (listesendenstring.size() == 0) FehlerinListe = true;
		if (listesendenabfrage.size() == 0) FehlerinListe = true;
		if (FehlerinListe == true) {
			listesenden.clear(); listesendenbyte.clear(); listesendenstring.clear(); listesendenabfrage.clear();
			appendEvent("Fehler in Liste 2"); bcomsperre = false; comsenden(); return;
		}
		systemempfang = "";
		systemempfangbyte.clear();
		listesenden.remove(0);
		listesendenbyte.remove(0);
		listesendenstring.remove(0);
		listesendenabfrage.remove(0);
		bcomsperre = false;
		comsenden();
	}

	/**
	 * Adds a loco from a client's init line, announces its NL line to every client, and queues
	 * three status queries for it.
	 */
	public static void neuelok(String adresse, String fs, String format, String namec, String besitzer) {
		if (adresse.equals("0")) {
			appendEvent("Lok mit Adresse 0 übersprungen...");
			return;
		}
		lilok.addVehicle(new lokklasse(adresse, fs, format, namec, besitzer));
		lokklasse lok = lilok.getlok(adresse);
		Senden(lok.elemsenden());
		appendEvent("neue lok " + adresse + "," + besitzer);
		// Each query carries the loco address as its abfrage.
		Senden_system_byte(by.getXLokSts(lok), by.XLokSts, new String[] { lok.getAdresse() }, "XLokSts neue Lok");
		Senden_system_byte(by.getXFuncSts(lok), by.XFuncSts, new String[] { lok.getAdresse() }, "XFuncSts neue Lok");
		Senden_system_byte(by.getXFuncXSts(lok), by.XFuncXSts, new String[] { lok.getAdresse() }, "XFuncXSts neue Lok");
	}

	/**
	 * Handles text from the client with this id. Each line is split on ";" and dispatched on its
	 * trimmed first field. Any exception, such as a missing field or a non-numeric number, is
	 * logged and also skips the lines that remain.
	 */
	static void auswerten_client(String eingang,String User,Integer id) {
		if (eingang == null) return;
		try {
			String[] einsplit = eingang.split("\n");
			for (int x=0; x<einsplit.length;x++){
				String[] splittArray = einsplit[x].split(";");
				if (splittArray.length>0){
				String wert = splittArray[0];
				wert=wert.trim();
				switch(wert) {
				// Replies to the asking client only: NLL, one NL line per loco, nulllok, and then
				// the current GO button text.
				case "getlok":
					Senden_Client("NLL",id);
					for (int i=0;i<lilok.getRowCount();i++){
						Senden_Client(lilok.elemsenden(i),id);
		  			  	appendEvent(lilok.elemsenden(i));
					}
					Senden_Client("nulllok",id);
					Senden_Client(btnGo.getText(),id);
					break;
				case "locclear":
					// Queues xLOCCLEAR, then Lokinit queues every loco again, and the asking
					// client receives the list.
					Senden_system_string("xLOCCLEAR","LOCCLEAR",new String[]{"LOCCLEAR"});
					Lokinit();
					Senden_Client("NLL",id);
					for (int i=0;i<lilok.getRowCount();i++){
						Senden_Client(lilok.elemsenden(i),id);
					}
					break;
				// Field 1 is a comma list of addresses in which "!" may mark one, for example
				// "5,!7". Each listed loco gets the whole text as its consist, and all clients are
				// told. An unknown address ends the loop, but Lokinit still runs.
				case "trk":
					{
					  splittArray[1].trim();
					  String[] splitlok = splittArray[1].split(",");
					  for (int ff=0;ff<splitlok.length;ff++){
						  String adresse=splitlok[ff];
						  adresse=adresse.trim();
						  if (adresse.contains("!"))adresse=adresse.replace("!", "");
						  lokklasse lo4=lilok.getlok(adresse);if (lo4 == null) {appendEvent("lok=null");break;}
						  lilok.setTRK(lo4,splittArray[1]);
						  Senden("LOKTRK;"+lo4.getAdresse()+";"+ lo4.getTraktion());
					  }
					}
					Lokinit();
					break;
				case "initfunktion":
					// Fields are address, function number, icon and duration. An unknown address
					// does nothing.
					if (splittArray.length<4) break;
					lokklasse lokf=lilok.getlok(splittArray[1]);if (lokf == null) {break;} 
					Integer xid=Integer.parseInt(splittArray[2]);
					lokf.setFunktionsbild(xid, splittArray[3]);
					lokf.setFunktionsdauer(xid, splittArray[4]);
					break;
				// Power on is queued, and GO goes to all clients at once without waiting for the
				// unit.
				case "GO":
					Senden_system_byte(by.XPwrOn,by.XPwrOn,null,"Client "+wert);
					Senden("GO");
					break;
				case "wa":
					// Field 1 is the CV to read. Field 2 travels along in abfrage under keyword
					// PTRDWA.
					Senden_system_string("xPTRD "+splittArray[1],"PTRDWA",new String[]{splittArray[1],splittArray[2]});
					break;
				case "STOP":
					Senden_system_byte(by.XPwrOff,by.XPwrOff,null,"Client "+wert);
					Senden("STOP");
					break;
				case "initende":
					Lokinit();
					break;
				// Fields are address, speed step and direction. The table is updated first, so the
				// XLok bytes and the line to the other clients carry the new values.
				case "LOK": //LOK wird gewechselt
				  	lokklasse lo=lilok.getlok(splittArray[1]);if (lo == null) {break;} 
				  	lo.setFS(splittArray[2]);
				  	lo.setRichtung(splittArray[3]);
					Senden_system_byte(by.get_XLok(lo),by.XLok,new String[]{"lok",lo.getAdresse(),id.toString()},"Client "+wert);
					Senden_Ausschluss("LOK;"+lo.getAdresse()+";"+ lo.getFS() + ";"+ lo.getRichtung(),id);
					break;
				// Answers the client and then falls through into init, so a line with enough
				// fields also registers the loco.
				case "lokinfo":
					lokklasse lo3=lilok.getlok(splittArray[1]);if (lo3 == null) {break;} 
					Senden_Client("LOK;"+lo3.getAdresse()+";"+ lo3.getFS() + ";"+ lo3.getRichtung(),id);
					Senden("LOKTRK;"+lo3.getAdresse()+";"+ lo3.getTraktion());
					//kein break, weiter bei init
				case "init":
					// Fields are address, speed-step mode, format and name; the owner is the
					// client's user name.
					if (splittArray.length>=4){
						String adresse=splittArray[1];
						String fs=splittArray[2];
						String format=splittArray[3];
						String namec=splittArray[4];
						neuelok(adresse, fs, format, namec, User);
					}
					break;
				case "getlokf":
				{
					lokklasse lof=lilok.getlok(splittArray[1]);if (lof == null) {break;}
					// Sends function 0 and then eight functions starting at field 2. For example,
					// 1 sends 0 and 1 to 8.
					Integer fx=Integer.parseInt(splittArray[2]);
					Senden_Client("LOKF;"+lof.getAdresse()+";0;"+ lof.getFunktion(0)+";"+lof.getFunktionsbild(0)+";"+lof.getFunktionsdauer(0),id);
					for (int i=fx;i<fx+8;i++){
						Senden_Client("LOKF;"+lof.getAdresse()+";"+i+";"+ lof.getFunktion(i)+";"+lof.getFunktionsbild(i)+";"+lof.getFunktionsdauer(i),id);
					}
					break;
				}
				case "trkdelete":
					{
						// Resets each listed loco's consist to "?", after stripping "!" from the
						// address. xTRKCLEAR is queued after the loop even if an unknown address
						// ended it early.
						String[] splitlok2 = splittArray[1].split(",");
						  for (int  ff=0;ff<splitlok2.length;ff++){
							  String adresse=splitlok2[ff];
							  adresse=adresse.trim();
							  adresse=adresse.replace("!", "");
							  appendEvent("TRK löschen "+adresse);
							  lokklasse lo5=lilok.getlok(adresse);if (lo5 == null) {break;} 
							  lilok.setTRK(lo5,"?");
							  Senden("LOKTRK;"+lo5.getAdresse()+";"+ lo5.getTraktion());
							  }
						Senden_system_string("xTRKCLEAR","TRKCLEAR",new String[]{});
					}
					Lokinit();
					break;
				// Fields are address, function number, state and duration. A non-zero duration
				// starts TaskFAus on a new thread with the loco, number and duration.
				case "LOKF":
					lokklasse lo2=lilok.getlok(splittArray[1]);if (lo2 == null) {break;} 
					Integer fx=Integer.parseInt(splittArray[2]);
					lo2.setFunktion(fx, splittArray[3]);
					Integer xdauer=Integer.parseInt(splittArray[4]);
					if (xdauer != 0) {
						Thread t1 = new Thread(new TaskFAus(lo2,fx,xdauer));
						t1.start();
					}
					Senden_Ausschluss("LOKF;"+lo2.getAdresse()+";"+fx+";"+ lo2.getFunktion(fx)+";"+lo2.getFunktionsbild(fx)+";"+lo2.getFunktionsdauer(fx),id);
					Senden_Ausschluss("LOKFX;"+lo2.getAdresse(),id);
					// Function 0 goes out in XLok, 1 to 8 in XFunc, 9 to 16 in XFuncX, and 17 and
					// up in XFunc34. For example, F12 queues XFuncX.
					if (fx<1) Senden_system_byte(by.get_XLok(lo2),by.XLok,new String[]{"lok",lo2.getAdresse(),id.toString()},"Client "+wert);
					else if (fx<9) Senden_system_byte(by.get_XFunc(lo2),by.XFunc,new String[]{lo2.getAdresse()},"Client "+wert);
					else if (fx<17) Senden_system_byte(by.get_XFuncX(lo2),by.XFuncX,new String[]{lo2.getAdresse()},"Client "+wert);
					else Senden_system_byte(by.get_XFunc34(lo2),by.XFunc34,new String[]{lo2.getAdresse()},"Client "+wert);
					break;
				case "cv_write":
					// Power goes off before writing. For CV "1a", a value above 127 uses xPTWL
					// with the value alone, so 200 gives xPTWL 200, while 100 gives xPTWD 1a,100.
					Senden_system_byte(by.XPwrOff,by.XPwrOff,null,"Client "+wert);
					Senden("STOP");
					String cv=splittArray[1];
					String wertcv=splittArray[2];
					if (cv.equals("1a")){
						 Integer adr = Integer.parseInt(wertcv);
						 if (adr > 127){
							 Senden_system_string("xPTWL "+wertcv,"PTWL",new String[]{splittArray[1],splittArray[2]});
						 }
						 else Senden_system_string("xPTWD "+cv+","+wertcv,"PTWD",new String[]{splittArray[1],splittArray[2]});
					}
					else Senden_system_string("xPTWD "+cv+","+wertcv,"PTWD",new String[]{splittArray[1],splittArray[2]});
					break;
				case "cv_write_main":
					// Power goes on, then xPD address,cv,value is queued with all three fields in
					// abfrage.
					Senden_system_byte(by.XPwrOn,by.XPwrOn,null,"Client "+wert);
					Senden("GO");
					String mainadr=splittArray[1];
					String maincv=splittArray[2];
					String mainvalue=splittArray[3];
					Senden_system_string("xPD "+mainadr+","+maincv+","+mainvalue,"PD",new String[]{splittArray[1],splittArray[2],splittArray[3]});
					break;
				case "tpm_write":
					  {
						  String tpmcv=splittArray[1];
						  String tpmwert=splittArray[2];
						  appendEvent("TPM - CV:"+tpmcv+" Wert:"+tpmwert);
						  // With keyword TPMstart, com_schreiben runs the timed TPM sequence with
						  // CV and value when this entry reaches the head.
						  Senden_system_string("xTPM","TPMstart",new String[]{splittArray[1],splittArray[2]});
					  }
					break;
				case "cv_read":
					// Power goes off. CV "1a" is read with xPTRL and any other CV with xPTRD.
					Senden_system_byte(by.XPwrOff,by.XPwrOff,null,"Client "+wert);
					Senden("STOP");
					String cv1=splittArray[1];
					if (cv1.equals("1a")){
						Senden_system_string("xPTRL","PTRL",new String[]{splittArray[1]});
					}
					else Senden_system_string("xPTRD "+splittArray[1],"PTRD",new String[]{splittArray[1]});
					break;
				case "setport":
					// Re-reads the ports and selects field 1. A name that is not in the list
					// leaves the new model's first entry selected.
					String[] portNames = SerialPortList.getPortNames();
					cb_comport.setModel(new DefaultComboBoxModel<String>(portNames));
					cb_comport.setSelectedItem(splittArray[1]);
					break;
				case "systemclick":
					Systemverbinden(true);
					break;
				case "getbenutzer":
					Senden_Client("delben",id);
					for (int i=0;i<libenutzer.getRowCount();i++){
						Senden_Client(libenutzer.elemsenden(i),id);
					}
					break;
				case "getrmend":
					Senden("RMA");
					break;
				case "S88GET":
					  // Sends rows ind to ind+anzahl inclusive, contacts 0 to 16 of each, to all
					  // clients, then RMA. For example, 2;1 sends rows 2 and 3.
					  Integer ind=Integer.parseInt(splittArray[1]);
					  Integer anzahl=Integer.parseInt(splittArray[2]);
					  for (int i=ind;i<ind+anzahl+1;i++){
						  for (Integer e=0;e<17;e++){
			    			  Senden("RM;"+i+";"+e.toString()+";"+s88[i][e]);
						  }
					  }
					  Senden("RMA");
					  break;
				case "getrmE":
					// Sends a single feedback value, at the two given indices, to the asking
					// client only.
					Integer xmelder=Integer.parseInt(splittArray[1]);
					Integer xmodul=Integer.parseInt(splittArray[2]);
	 			  	Senden_Client("RM;"+xmelder.toString()+";"+xmodul.toString()+";"+s88[xmelder][xmodul],id);
					break;
				case "getweichen":
					// The first turnout is the block number times 16 plus 1, so block 0 sends 1 to
					// 16 and block 2 sends 33 to 48.
					Integer von=Integer.parseInt(splittArray[1]);
					von=(von*16)+1;
					for (int i=von;i<von+16;i++){
						Senden_Client(liweichen.getWeiche(i).Senden_Client(),id);
					}
					break;
				case "getweicheE":
					Integer id2 = Integer.parseInt(splittArray[1]);
					Senden_Client(liweichen.getWeiche(id2).Senden_Client(),id);
	 			  	break;
				case "dellok":
					lilok.removeVehicle(splittArray[1]);
					break;
				case "getversion":
					Senden("VERSION;"+Version);
					Senden(btnGo.getText());
					break;
				case "getserverinfo":
					Senden_Client("server;"+btnRedbox.getText(),id);
					String[] portNamesinfo = SerialPortList.getPortNames();
					Senden_Client("cportclear",id);
					// The selection is saved before setModel and restored afterwards, because the
					// new DefaultComboBoxModel starts with its first entry selected.
					String cp=(String) cb_comport.getSelectedItem();
					cb_comport.setModel(new DefaultComboBoxModel<String>(portNamesinfo));
					for(int i = 0; i < portNamesinfo.length; i++){
						Senden_Client("cport;"+portNamesinfo[i],id);
					}
					Senden_Client("cportaktuell;"+cp,id);
					cb_comport.setSelectedItem(cp);
					break;
				case "KDO":
					// Field 1 is the command and field 2 the turnout number.
					Kommando(splittArray[1],splittArray[2]);
					break;
				case "T":
					// Field 2 sets colour and position: g gives 1/1, r 0/0, g2 1/4 and r2 0/3, and
					// any other value keeps 0/0. Field 4 is the delay in ms before Taskzeit runs.
					// If the turnout already has that colour, nothing is queued.
					Integer Color=0;Integer Lage=0;
					Integer lsb=Integer.parseInt(splittArray[1]);
					String wert2=splittArray[2];
						  if (wert2.equals("g")){Color=1;Lage=1;}
						  if (wert2.equals("r")){Color=0;Lage=0;}
						  if (wert2.equals("g2")){Color=1;Lage=4;}
						  if (wert2.equals("r2")){Color=0;Lage=3;}
						  Integer zeit=Integer.parseInt(splittArray[4]);
						if (liweichen.getWeiche(lsb).getColor().equals(Color)==false){
							Senden_system_byte(by.getxtrnt(lsb, Color,1), by.XTrnt, new String [] {lsb.toString(),Lage.toString(),"1"},"Client "+wert);
							Timer timer = new Timer();
						    timer.schedule (new Taskzeit(Color,lsb,Lage), zeit);
						}
					break;
				}
				}
			}
		} catch (Exception e1) {
			appendEvent(e1.getMessage());
			e1.printStackTrace();
		}
	}
	
	/**
	 * WUE sets the turnout's Sperre to "0" and WUS sets it to "1", and each reports to all
	 * clients. A non-numeric element throws before any command is checked, and other commands are
	 * ignored.
	 */
	static void Kommando(String kommando,String element){
		Integer adr = Integer.parseInt(element);
		switch(kommando) {
			case "WUE":
				liweichen.setSperre(adr, "0");
				Senden("KDO;WUE,"+element); 
				Senden("WUS;"+element+";"+"0");
				break;
			case "WUS":
				liweichen.setSperre(adr, "1");
				Senden("KDO;WUS,"+element); 
				Senden("WUS;"+element+";"+"1");
				break;
			}
	}

	/**
	 * Prefixes the line with the current time in milliseconds. Moving the caret to the end keeps
	 * the newest line in view.
	 */
	static void appendEvent(String str) {
		event.append(System.currentTimeMillis() + " " + str + "\n");
		event.setCaretPosition(event.getText().length());
	}

	/**
	 * Same as appendEvent but without the time stamp.
	 */
	void appendRoom(String str) {
		event.append(str + "\n");
		event.setCaretPosition(event.getText().length());
	}
}
