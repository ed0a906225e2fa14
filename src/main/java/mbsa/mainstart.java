/*
 * Runs a server window that relays commands between network clients and a serially attached
 * digital command station, keeping shared lists of locomotives, turnouts, users and a feedback
 * grid. Client text arrives in auswerten_client, which updates the lists, answers clients through
 * Senden, Senden_Client or Senden_Ausschluss and queues station commands with Senden_system_string
 * or Senden_system_byte. Those queues are four parallel lists whose head entry is the one in
 * flight: comsenden writes it through com_schreiben and sets bcomsperre, and comentsperren removes
 * it and sends the next. SerialPortReader collects incoming bytes into systemempfang and
 * systemempfangbyte and passes them to the evaluation for the active system in sys. Startup builds
 * the lists and the UI, loads mbsa.properties, starts the server and connects to the station.
 */
package mbsa;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * Extends JFrame but builds and shows a separate frame held in frmMbsaserver; almost all state is
 * static, so the queues, models and widgets behave as single shared instances.
 */
public class mainstart extends JFrame implements ActionListener,WindowListener {

	/**
	 * The frame that main actually makes visible; all widgets are laid out inside it.
	 */
	private JFrame frmMbsaserver;
	/**
	 * Settings kept in mbsa.properties in the working directory, with keys COM, PORT, System,
	 * BAUD, gpl and the ib_ and tmc_ defaults; each save rewrites the whole file from this object.
	 */
	public static Properties props = new Properties();
	private static String Version="V2.29";
	/**
	 * Evaluation key of the string command now on the port; com_schreiben sets it before writing
	 * and sets it to the empty string for byte commands.
	 */
	public static String systemabfragestring;
	/**
	 * Received serial text, appended to on each read and cleared when a command finishes or the
	 * system is reconnected.
	 */
	public static String systemempfang;
	public static String clientempfang;
	/**
	 * Stays "?" until Systemverbinden sets "MC" or "IB"; while it holds any other value,
	 * Senden_system_string and Senden_system_byte queue nothing.
	 */
	public static String sys="?";
	/**
	 * Extra data of the in-flight command, such as an address or the lok, address and client id
	 * triple, copied from the queue by com_schreiben.
	 */
	public static String[] erweiterteabfrage;
	/**
	 * Expected reply bytes of the in-flight byte command; com_schreiben clears it to null for
	 * string commands.
	 */
	public static byte[] systemabfragebyte;
	private static final long serialVersionUID = 1L;
	
	public static SerialPort serialPort;
	private static Server server;
	private static JTextArea event;
	public static JComboBox<String> cbComport;
	public static JComboBox<String> cbBaud;
	public static JComboBox<String> cbSystem;
	private static JTextField tPortNumber;
	public static JButton btnDigitalsystemVerbinden;
	public static JButton btnGo;
	/**
	 * Outgoing queue holding either a String or a byte array; index i of this list and of the next
	 * three lists together describe one command, and index 0 is the one being sent.
	 */
	public static ArrayList<Object> listesenden=new ArrayList<Object>();
	public static ArrayList<byte[]> listesendenbyte=new ArrayList<byte[]>();
	public static ArrayList<String> listesendenstring=new ArrayList<String>();
	public static ArrayList<String[]> listesendenabfrage=new ArrayList<String[]>();
	/**
	 * Received bytes in arrival order, kept alongside the ASCII text in systemempfang.
	 */
	public static ArrayList<Byte> systemempfangbyte=new ArrayList<Byte>();
	/**
	 * True while a command is in flight, which blocks comsenden; it starts true so nothing goes
	 * out before the constructor has built the UI and cleared it.
	 */
	public static Boolean bcomsperre=true;
	/**
	 * When true, Abfrage_mc and Abfrage_ib skip their polling request; com_schreiben sets it for
	 * commands whose replies take long.
	 */
	public static Boolean langeabfrage=false; //Lange Abfrage Überspringen
	public static final model lilok= new model();
	public static final modelweichen liweichen= new modelweichen();
	public static final modelbenutzer libenutzer =new modelbenutzer();
	public static JButton btnServer;
	public static JTable table;
	public static byteklasse by= new byteklasse();
	/**
	 * Feedback grid of 52 modules by 18 entries, every cell filled with "0" in the constructor;
	 * S88GET and getrmE read it by module and entry.
	 */
	public static String[][] s88=new String[52][18];
	/**
	 * Names shown in cbSystem and compared, as plain strings, in Systemverbinden and in the
	 * settings button handler.
	 */
	public static String[] Systeme={"Tams MasterControl","Intellibox"};
	private JMenu mnNewMenu;
	private JMenuItem mntmSpeichern;
	private JMenuItem mntmBeenden;
	private JTable table_1;
	private JMenuItem mntmFahren;
	private JMenuItem mtminfo;
	private static JPopupMenu poplok;
	private JMenuItem mntmInfo;
	public static Integer sendeversuche=0;
	public static Integer xabfrage=0;
	public static JCheckBox cblog;
	final static Lock lock = new ReentrantLock();
	private JPanel panel_2;
	private JTable table_2;
	public static system_tams infotmc;
	public static system_ib infoib;
	public Integer SColor;
	public Integer SLSB;
	private JMenuItem mntmHerunterfahren;
	private JMenuItem mntmComportsAktualisieren;
	



	/**
	 * Startup runs on the event thread: the constructor loads the settings first, then this method
	 * creates the file, asks for the licence once and writes default values once.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					mainstart window = new mainstart();
					window.frmMbsaserver.setVisible(true);
					// The file is created only after the constructor already tried to read it, so
					// on a first start that read fails silently and the UI keeps its built-in
					// defaults.
					File f = new File( "mbsa.properties" ) ;
					if (!f.exists()){
						Writer writer = new FileWriter( "mbsa.properties" ) ;
						props.store( writer, "MBSA" ) ;   
						writer.close();
					}
					// The licence dialog is shown on every start until some other code stores the
					// gpl key.
					if (props.containsKey("gpl")==false){
						gpl meinJDialog = new gpl();
						meinJDialog.setTitle("Lizenzbedingen");
						meinJDialog.setVisible(true);
					}
					// The five ib_ defaults are written only when ib_weichenanfrage is absent, so
					// values edited later survive; the store writes all current properties, not
					// just the new ones.
					if (props.containsKey("ib_weichenanfrage")==false){
						props.put("ib_weichenanfrage","2041");
						props.put("ib_kurzschluss","100");
						props.put("ib_s88", "1");
						props.put("ib_min_magnet","10");
						props.put("ib_max_magnet","200");
						try {
							Writer writer = new FileWriter( "mbsa.properties" ) ;
							props.store( writer, "MBSA" ) ;   
							writer.close();
							props.list( System.out ) ;
						} catch (IOException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(null, "Erstellen der Standardwete fehlgeschlagen...", "Speichern",JOptionPane.WARNING_MESSAGE);
						}
					}
					// Same as the ib_ block, with the tmc_ keys and tmc_weichenanfrage as the
					// marker.
					if (props.containsKey("tmc_weichenanfrage")==false){
						props.put("tmc_weichenanfrage","2041");
						props.put("tmc_kurzschluss","100");
						props.put("tmc_s88", "1");
						props.put("tmc_min_magnet","10");
						props.put("tmc_max_magnet","200");
						try {
							Writer writer = new FileWriter( "mbsa.properties" ) ;
							props.store( writer, "MBSA" ) ;   
							writer.close();
							props.list( System.out ) ;
						} catch (IOException e1) {
							e1.printStackTrace();
							JOptionPane.showMessageDialog(null, "Erstellen der Standardwete fehlgeschlagen...", "Speichern",JOptionPane.WARNING_MESSAGE);
						}
					}

				} catch (Exception e) {
					// Any startup error ends in this dialog, possibly after the window is already
					// visible.
					JOptionPane.showMessageDialog(null, "Fehler..."+e.getMessage(), "MBSA",JOptionPane.WARNING_MESSAGE);
					
				}
			}
		});
	}

	/**
	 * Builds the data first, then the widgets, then applies saved settings, and finally starts the
	 * server and connects to the station; the order matters because the settings are written into
	 * widgets that initialize creates.
	 */
	public mainstart() {
		// Creates turnouts numbered 1 to 2040, so getweichen and getweicheE can address numbers in
		// that range.
		for (Integer x=1; x<2041;x++){
			liweichen.addWeiche(new weichenklasse(x.toString(),"0","???"));
		}
		for (int a=0; a<52; a++){
			for (int b=0; b<18; b++){
				s88[a][b]="0";
			}
		}
		initialize();
		server=null;
		// Opens the send queue now that the port-related widgets exist.
		bcomsperre=false;
		// A missing or unreadable file is ignored and the defaults stay: port 12345, the first
		// system and 4800 baud; a saved COM name that is not in the list leaves the combo box
		// selection unchanged.
		try {
			Reader reader= new FileReader( "mbsa.properties" ) ;
			props.load( reader ) ; 
			reader.close();
			props.list( System.out ) ; 
			if (props.containsKey("COM")){
				String cc=props.getProperty("COM");
				cbComport.setSelectedItem(cc);
			}
			if (props.containsKey("PORT")){
				tPortNumber.setText(props.getProperty("PORT"));
			}
			if (props.containsKey("System")){
				cbSystem.setSelectedItem(props.getProperty("System"));
			}
			if (props.containsKey("BAUD")){
				cbBaud.setSelectedItem(props.getProperty("BAUD"));
			}
		} catch (Exception e3) {
			
		}
		
		// Menu entries and the two status buttons sit in the frame's menu bar; an error while
		// building them is only printed.
		try {
			JMenuBar menuBar = new JMenuBar();
			frmMbsaserver.setJMenuBar(menuBar);
			
			mnNewMenu = new JMenu("Datei");
			mnNewMenu.setPreferredSize(new Dimension(70, 22));
			mnNewMenu.setMinimumSize(new Dimension(70, 0));
			menuBar.add(mnNewMenu);
			
			mntmSpeichern = new JMenuItem("Speichern");
			mntmSpeichern.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					Speichern(true);
				}
			});
			
			mnNewMenu.add(mntmSpeichern);
			
			mntmBeenden = new JMenuItem("Beenden");
			mntmBeenden.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.exit(0);
					}
			});
			
			mntmInfo = new JMenuItem("Info");
			mntmInfo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					dialog_info info = new dialog_info();
					info.setVisible(true);
				}
			});
			mnNewMenu.add(mntmInfo);
			
			mntmComportsAktualisieren = new JMenuItem("Comports aktualisieren");
			mntmComportsAktualisieren.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Rescans the serial ports and restores the previous choice, which stays
					// selected only if that port is still listed.
					String[] portNames = SerialPortList.getPortNames();
					  String cp=(String) cbComport.getSelectedItem();
					  cbComport.setModel(new DefaultComboBoxModel<String>(portNames));
					  for(int i = 0; i < portNames.length; i++){
					    	  appendEvent(portNames[i]+" verfügbar");
					  }
					  cbComport.setSelectedItem(cp);
				}
			});
			mnNewMenu.add(mntmComportsAktualisieren);
			mnNewMenu.add(mntmBeenden);
			
			mntmHerunterfahren = new JMenuItem("Herunterfahren");
			mntmHerunterfahren.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					try {
						shutdown();
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			
			JMenuItem mntmNeuStarten = new JMenuItem("Neu starten");
			mntmNeuStarten.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					try {
						restart();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			mnNewMenu.add(mntmNeuStarten);
			mnNewMenu.add(mntmHerunterfahren);
			btnServer=new JButton("Server starten");
			btnServer.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			btnServer.setToolTipText("Status des Servers");
			menuBar.add(btnServer);
			btnServer.setMinimumSize(new Dimension(170,23));
			btnServer.setMaximumSize(new Dimension(150,23));
			btnServer.setPreferredSize(new Dimension(150,23));
			
			btnDigitalsystemVerbinden=new JButton("Digitalsystem verbinden");
			btnDigitalsystemVerbinden.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			btnDigitalsystemVerbinden.setToolTipText("Status der Zentrale");
			menuBar.add(btnDigitalsystemVerbinden);
			btnDigitalsystemVerbinden.setMinimumSize(new Dimension(250,23));
			btnDigitalsystemVerbinden.setMaximumSize(new Dimension(250,23));
			btnDigitalsystemVerbinden.setPreferredSize(new Dimension(150,23));
			// The button's action listener is empty; connecting happens in the mouse listener
			// below, so it reacts to mouse clicks only.
			btnDigitalsystemVerbinden.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
				}
			});
			btnDigitalsystemVerbinden.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Systemverbinden();
				}
			});
			btnServer.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent arg0) {
					serverkontrolle();
				}
			});
			}
			catch (Exception e3) {
				e3.printStackTrace();
			}
			// At the end of construction server is still null, so serverkontrolle starts the
			// server, and Systemverbinden then connects to the selected system.
			appendEvent(System.getProperty("user.dir"));
			serverkontrolle();
			Systemverbinden();
	}
	/**
	 * Toggles the server: a running one is stopped and the UI reset, otherwise a new one is
	 * started on the port in the text field; the local host's addresses are logged on every call.
	 */
	private void serverkontrolle(){
		try
        {
            String localhost = InetAddress.getLocalHost().getHostName();
            for (InetAddress ia : InetAddress.getAllByName(localhost))
            {
            	appendEvent(ia.toString());
            }

        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
		if(server != null) {
			server.stop();
			server = null;
			tPortNumber.setEditable(true);
			btnServer.setText("Server starten...");
			btnServer.setBackground(Color.gray);
			return;
		}
		// okay start the server
		int port;
		try {
			// A non-numeric port, for example "12a", logs the error and leaves the server stopped.
			port = Integer.parseInt(tPortNumber.getText().trim());
		}
		catch(Exception er) {
			appendEvent("Invalid port number");
			return;
		}
		 // The server must be assigned before ServerRunning is created, because that thread
		 // captures the current field value when it is constructed.
		 server = new Server(port,this);
		 new ServerRunning().start();
		 tPortNumber.setEditable(false);
		 btnServer.setText("Server beenden...");
		 btnServer.setBackground(Color.green);
	}
	
	
	/**
	 * Copies COM, PORT, System and BAUD from the widgets into props and writes the file; anzeige
	 * only controls the success dialog, while a failed write always shows a warning.
	 */
	private void Speichern(Boolean anzeige){
		  String cp=(String) cbComport.getSelectedItem();
		  props.put("COM", cp);
		  props.put("PORT",tPortNumber.getText());
		  String cpsystem=(String) cbSystem.getSelectedItem();
		  props.put("System", cpsystem);
		  String cpbaud=(String) cbBaud.getSelectedItem();
		  props.put("BAUD", cpbaud);
		  try {
			Writer writer = new FileWriter( "mbsa.properties" ) ;
			props.store( writer, "MBSA" ) ;   
			writer.close();
			props.list( System.out ) ;
			if (anzeige==true)JOptionPane.showMessageDialog(null, "Erfolgreich gespeichert...", "Speichern",JOptionPane.WARNING_MESSAGE);
		} catch (IOException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, "Speichern fehlgeschlagen...", "Speichern",JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Switching systems drops every queued command and all received data, so nothing meant for the
	 * previous system reaches the new one; btnGo shows "???" until a reply sets the real state.
	 */
	static void Systemverbinden(){
		btnGo.setText("???");
		String sysz=(String) cbSystem.getSelectedItem();
		appendEvent("Verbindung herstellen "+sysz);
		listesenden.clear();
		listesendenbyte.clear();
		listesendenstring.clear();
		listesendenabfrage.clear();
		systemempfang="";
		systemempfangbyte.clear();
		appendEvent("Sendelisten gelöscht!");
		if (sysz.equals("Tams MasterControl")){
			// sys is set before the connect call so that commands queued during connecting pass
			// the checks in Senden_system_string and Senden_system_byte.
			sys="MC";
			sys_mc.verbinden_mc();
		}
		else if (sysz.equals("Intellibox")){
			sys="IB";
			sys_ib.verbinden_ib();
		}
		else if (sys.equals("SRCP 082")){
			verbinden_srcp();
		}
	}
	
	/**
	 * Resets the connect button, starts an SRCP client thread and sends the protocol line as the
	 * first message.
	 */
	static void verbinden_srcp(){
		btnDigitalsystemVerbinden.setText("Digitalsystem verbinden");
		btnDigitalsystemVerbinden.setBackground(Color.gray);
		srcpclient srcp= new srcpclient("192.168.178.21",4303);
		srcp.start();
		srcp.sendMessage("SET PROTOCOL SRCP 0.82");
	}
	/**
	 * Stops the server, ignoring any error while stopping, then disposes this frame and ends the
	 * process.
	 */
	@Override public void windowClosing(WindowEvent e) {
		if (server != null) {
			try {
				server.stop();
			}
			catch(Exception eClose) {
			}
			server = null;
		}
		dispose();
		System.exit(0);
	}
	private void initialize() {
		frmMbsaserver = new JFrame();
		// Stops the server when the window closes; EXIT_ON_CLOSE then ends the process.
		frmMbsaserver.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// try to kill the server
		
				if(server != null) {
					server.stop();
					server = null;
				}
			}
		});
		frmMbsaserver.setResizable(false);
		frmMbsaserver.setTitle("MBSA-Server "+Version);
		frmMbsaserver.setBounds(100, 100, 600, 500);
		frmMbsaserver.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		
		btnGo = new JButton("GO");
		btnGo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnGo.setPreferredSize(new Dimension(80, 23));
		btnGo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

			}
		});
		// The label holds the current power state, and a click queues the opposite: GO or SHORT
		// queue XPwrOff, while STOP or HALT queue XPwrOn; the same array is passed as the command
		// and as the expected reply, and any other label does nothing.
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				
				if(btnGo.getText().equals("GO")){
					Senden_system_byte(by.XPwrOff,by.XPwrOff,null);
				}
				if(btnGo.getText().equals("STOP")){
					Senden_system_byte(by.XPwrOn,by.XPwrOn,null);
				}
				if(btnGo.getText().equals("SHORT")){
					Senden_system_byte(by.XPwrOff,by.XPwrOff,null);
				}
				if(btnGo.getText().equals("HALT")){
					Senden_system_byte(by.XPwrOn,by.XPwrOn,null);
				}
				}
		});
		
		JPanel panel_3 = new JPanel();
		panel_3.setBorder(null);
		
		// The turnout query label is static so that code outside this instance can reach it.
		lblweichenabfrage = new JLabel("lblweichenabfrage");
		GroupLayout groupLayout = new GroupLayout(frmMbsaserver.getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(panel_3, GroupLayout.PREFERRED_SIZE, 346, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup()
									.addGap(14)
									.addComponent(lblweichenabfrage, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE))
								.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(btnGo, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE)))
								)
						.addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 593, GroupLayout.PREFERRED_SIZE))
					)
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(btnGo, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(lblweichenabfrage))
						.addComponent(panel_3, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 399, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		

		// These widgets live on panel_3, which has no layout manager, so each one needs an
		// explicit location and size.
		JLabel lblDigitalsystem = new JLabel("Digitalsystem");
		lblDigitalsystem.setBounds(17,5,150,14);
		cbSystem=new JComboBox<String>();
		cbSystem.setLocation(17, 25);
		cbSystem.setMinimumSize(new Dimension(150, 20));
		cbSystem.setMaximumSize(new Dimension(150, 32767));
		cbSystem.setPreferredSize(new Dimension(150, 20));
		cbSystem.setSize(new Dimension(150, 20));
		cbSystem.setModel(new DefaultComboBoxModel<String>(Systeme));
		JLabel lblComport = new JLabel("Comport");
		lblComport.setBounds(177,5,150,14);
		cbComport = new JComboBox<String>();
		cbComport.setBounds(177, 25, 150, 20);
		cbComport.setMaximumSize(new Dimension(150, 32767));
		cbComport.setMinimumSize(new Dimension(15, 20));
		cbBaud = new JComboBox<String>();
		// Only these four rates can be selected; a saved BAUD value outside this list leaves 4800
		// selected.
		cbBaud.setModel(new DefaultComboBoxModel<String>(new String[] {"4800", "9600", "19200", "38400"}));
		cbBaud.setLocation(17, 73);
		cbBaud.setMinimumSize(new Dimension(150, 20));
		cbBaud.setMaximumSize(new Dimension(150, 32767));
		cbBaud.setPreferredSize(new Dimension(150, 20));
		cbBaud.setSize(new Dimension(150, 20));
		JLabel lblBaudrate = new JLabel("Baudrate");
		lblBaudrate.setBounds(17,52,150,14);
		JLabel lblServerPort = new JLabel("Server Port");
		lblServerPort.setBounds(177,52,150,14);
		tPortNumber = new JTextField();
		tPortNumber.setBounds(177, 73, 150, 20);
		tPortNumber.setToolTipText("Server Port");
		tPortNumber.setText("12345");
		tPortNumber.setColumns(10);
		JButton btnInfo = new JButton("Systemeinstellungen");
		btnInfo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnInfo.setToolTipText("Öffnet die Systemeinstellungen der Zentrale");
		btnInfo.setFont(new Font("Tahoma", Font.BOLD, 9));
		btnInfo.setBounds(17,104,310,20);
		// Opens the settings dialog that matches the selected system and queues "xV" with
		// evaluation key "VInfo", which the connected system evaluation can match.
		btnInfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String sysz=(String) cbSystem.getSelectedItem();
				if (sysz.equals("Tams MasterControl")){
					infotmc = new system_tams();
					infotmc.setVisible(true);
					infotmc.anzeigen();
					Senden_system_string("xV","VInfo",null);
				}
				if (sysz.equals("Intellibox")){
					infoib = new system_ib();
					infoib.setVisible(true);
					infoib.anzeigen();
					Senden_system_string("xV","VInfo",null);
				}
			}
		});
		panel_3.setLayout(null);
		panel_3.add(cbBaud);
		panel_3.add(lblDigitalsystem);
		panel_3.add(lblBaudrate);
		panel_3.add(cbSystem);
		panel_3.add(lblServerPort);
		panel_3.add(tPortNumber);
		panel_3.add(btnInfo);
		panel_3.add(lblComport);
		panel_3.add(cbComport);
		// Saves the settings without a dialog and restarts; on a supported operating system
		// restart ends this process.
		JButton btnbernehmenNeustart = new JButton("Übernehmen +\r\n Neustart");
		btnbernehmenNeustart.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnbernehmenNeustart.setToolTipText("Übernimmt die Einstellungen und startet den Server neu");
		btnbernehmenNeustart.setFont(new Font("Tahoma", Font.BOLD, 9));
		btnbernehmenNeustart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Speichern(false);
				try {
					restart();
				} catch (IOException e) {
					e.printStackTrace();
					appendEvent("Fehler:"+e.getMessage());
				}
			}
		});
		btnbernehmenNeustart.setBounds(17, 130, 310, 20);
		panel_3.add(btnbernehmenNeustart);

		
		JPanel panel = new JPanel();
		tabbedPane.addTab("Loks", null, panel, null);
		JScrollPane scrollPane_2 = new JScrollPane();	
		scrollPane_2.addMouseListener(new MouseAdapter() {
		});
		table = new JTable();
		// On release, selects the row under the pointer; a right click on a valid cell opens the
		// loco popup and stores that loco's address as the text of the Info item.
		table.addMouseListener(new MouseAdapter() {		
			@Override
			public void mouseReleased(MouseEvent e) {
				int r = table.rowAtPoint(e.getPoint());
				if (r >= 0 && r < table.getRowCount()) {
					table.setRowSelectionInterval(r, r);
				} else {
					table.clearSelection();
				}
				int rowindex = table.getSelectedRow();
				if (rowindex < 0)
					return;
				if ((e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) && e.getComponent() instanceof JTable ) {
					if (poplok.isPopupTrigger(e) || SwingUtilities.isRightMouseButton(e))
					{
						Point p = e.getPoint();
						Integer row = table.rowAtPoint(p);
						int col = table.columnAtPoint(p);
						if (row != -1 && col != -1) {
							lokklasse lok=lilok.getlokAt(row);
							// The Info item's text doubles as storage for the chosen address,
							// which the Fahren handler reads back.
							mtminfo.setText(lok.getAdresse());
						poplok.show(table, p.x, p.y);
						}
					}
				}
			}
		});
		table.setCellSelectionEnabled(true);
		table.setModel(lilok);
		table.getModel().addTableModelListener(new TableModelListener(){
			@Override
			public void tableChanged(TableModelEvent e) {

			}
		});
		poplok = new JPopupMenu();
		mtminfo = new JMenuItem("Info");
		mtminfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			
		}
	});
		poplok.add(mtminfo);
	
	mntmFahren = new JMenuItem("Fahren");
	mntmFahren.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
			// Looks up the loco by the address stored in the Info item and keeps at most one drive
			// window per loco in lok.fenster, bringing an existing window to the front instead of
			// opening another.
			lokklasse lok=lilok.getlok(mtminfo.getText());
			if (lok.fenster == null) {
				lok_fahren info = new lok_fahren(lok);
				lok.fenster=info;
				info.setVisible(true);
			}  else {
				lok.fenster.toFront();
		    }
			
		}
	});
	poplok.add(mntmFahren);
		scrollPane_2.setViewportView(table);
		JScrollPane scrollPane = new JScrollPane();
		// While checked, appendEvent discards new log lines.
		cblog = new JCheckBox("Log anhalten");
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panel.createSequentialGroup()
					.addComponent(scrollPane_2, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(cblog, GroupLayout.PREFERRED_SIZE, 232, GroupLayout.PREFERRED_SIZE)
						.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING, false)
						.addComponent(scrollPane_2, 0, 0, Short.MAX_VALUE)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(cblog)
							.addGap(9)
							.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(103, Short.MAX_VALUE))
		);
		event = new JTextArea();
		event.setLineWrap(true);
		event.setFont(new Font("Arial", Font.PLAIN, 11));
		scrollPane.setViewportView(event);
		panel.setLayout(gl_panel);

		JPanel panel_1 = new JPanel();
		tabbedPane.addTab("Weichen", null, panel_1, null);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		GroupLayout gl_panel_1 = new GroupLayout(panel_1);
		gl_panel_1.setHorizontalGroup(
			gl_panel_1.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_1.createSequentialGroup()
					.addComponent(scrollPane_1, GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
					.addContainerGap())
		);
		gl_panel_1.setVerticalGroup(
			gl_panel_1.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_1.createSequentialGroup()
					.addGap(5)
					.addComponent(scrollPane_1, GroupLayout.PREFERRED_SIZE, 325, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(22, Short.MAX_VALUE))
		);
		table_1 = new JTable();
		table_1.setCellSelectionEnabled(true);
		table_1.setModel(liweichen);
		table_1.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {
			}
		});

		scrollPane_1.setViewportView(table_1);
		panel_1.setLayout(gl_panel_1);
		
		panel_2 = new JPanel();
		tabbedPane.addTab("Benutzer", null, panel_2, null);
		JScrollPane scrollPane_3 = new JScrollPane();
		GroupLayout gl_panel_2 = new GroupLayout(panel_2);
		gl_panel_2.setHorizontalGroup(
			gl_panel_2.createParallelGroup(Alignment.LEADING)
				.addComponent(scrollPane_3, GroupLayout.DEFAULT_SIZE, 588, Short.MAX_VALUE)
		);
		gl_panel_2.setVerticalGroup(
			gl_panel_2.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_2.createSequentialGroup()
					.addComponent(scrollPane_3, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
					.addContainerGap())
		);
		
		table_2 = new JTable();
		scrollPane_3.setViewportView(table_2);
		table_2.setModel(libenutzer);
		panel_2.setLayout(gl_panel_2);
		frmMbsaserver.getContentPane().setLayout(groupLayout);

		// The combo box model is replaced on each pass with the same full array; when no ports are
		// found, the combo box stays empty.
		String[] portNames = SerialPortList.getPortNames();
		for(int i = 0; i < portNames.length; i++){
			appendEvent(portNames[i]+" verfügbar");
			  cbComport.setModel(new DefaultComboBoxModel<String>(portNames));
		}
	}
	
	/**
	 * Runs the server on its own thread and resets the UI when it returns.
	 */
	class ServerRunning extends Thread {
		/**
		 * The field initializer runs inside the constructor, so it captures whatever server
		 * serverkontrolle assigned just before creating this thread.
		 */
		private final Server eigener = server;
		public void run() {
			// Blocks for as long as the server's start method runs; only then does the reset below
			// happen.
			eigener.start();
			// A server started again in the meantime keeps the field and the button.
			if (server != null && server != eigener) return;
			tPortNumber.setEditable(true);
			mainstart.appendEvent("Server beendet");
			server = null;
			mainstart.btnServer.setText("Server starten...");
			mainstart.btnServer.setBackground(Color.gray);
		}
	}
	
	/**
	 * Adds the newline the clients need to separate messages and sends only to client id; without
	 * a server, the message is dropped and logged.
	 */
	public static void Senden_Client(String ausgabe,Integer id){
		if (server!=null){
			server.broadcast_client(ausgabe+"\n",id);
		}else appendEvent("Senden fehlgeschlagen...");
	}
	
	/**
	 * Finds the running jar through the code source URL and URL-decodes it, so "%20" becomes a
	 * space, stops the server, starts a new process and exits; on other operating systems it only
	 * logs.
	 */
	public static void restart() throws IOException{
        String restartCommand = "";
        String operatingSystem = System.getProperty("os.name");
        String pfad="";
        appendEvent("Neustarten...."+operatingSystem);
        
		 pfad=mainstart.class.getProtectionDomain().getCodeSource().getLocation().toString();
		 pfad=URLDecoder.decode(pfad, "UTF-8");	
        
         if(server != null) {
 			// "vtimer" is broadcast before the server stops, while clients are still connected.
 			Senden("vtimer");
 			server.stop();
 			server = null;
 			tPortNumber.setEditable(true);
 			btnServer.setText("Server starten...");
 			btnServer.setBackground(Color.gray);
 		}

        
        if(operatingSystem.contains("Windows")){
         	// Turns "file:/C:/dir/mbsa.jar" into "C:/dir/mbsa.jar": first the scheme is removed,
         	// then the first slash.
         	pfad=pfad.replace("file:", "");
        	pfad=pfad.replaceFirst("/", "");
        	restartCommand = "java -jar " + "\"" + pfad + "\"";
        	appendEvent(restartCommand);
            ProcessBuilder pb = new ProcessBuilder("cmd", "/c", pfad);
            pb.start();
            System.exit(0);
        } else if ("Linux".equals(operatingSystem) || "Mac OS X".equals(operatingSystem)){
        	// On Linux and Mac OS X only the scheme is removed, so "file:/home/u/mbsa.jar" keeps
        	// its leading slash as "/home/u/mbsa.jar"; these two names must match os.name exactly.
        	pfad=pfad.replace("file:", "");
            appendEvent(restartCommand);
            ProcessBuilder pb = new ProcessBuilder("java", "-jar", pfad);
            pb.start();
            System.exit(0);
        }else
            appendEvent("Unsupported operating system...");



    
	}
	  
	  /**
	   * Starts the operating system's shutdown command and exits the JVM; for unknown systems it
	   * logs and throws a RuntimeException, which the menu handler catches and prints.
	   */
	  public static void shutdown() throws RuntimeException, IOException{
	        String shutdownCommand;
	        String operatingSystem = System.getProperty("os.name");
	        appendEvent("Herunterfahren...."+operatingSystem);
	        if ("Linux".equals(operatingSystem) || "Mac OS X".equals(operatingSystem))
	            shutdownCommand = "shutdown -h now";
	        else if (operatingSystem.contains("Windows"))	//Windows
	        	shutdownCommand = "shutdown.exe -s -t 0";
	        else{
	        	appendEvent("Unsupported operating system...");
	        	throw new RuntimeException("Unsupported operating system...");
	        }
	        Runtime.getRuntime().exec(shutdownCommand);
	        System.exit(0);
	  }
	
	/**
	 * Like Senden_Client, appends the newline and hands id to broadcast_ausschluss; the LOK and
	 * LOKF handlers use it to relay a client's change.
	 */
	public static void Senden_Ausschluss(String ausgabe,Integer id){
		if (server!=null){
			server.broadcast_ausschluss(ausgabe+"\n",id);
		}else appendEvent("Senden fehlgeschlagen...");
	}
	/**
	 * Sends to all clients through the server with a trailing newline, or logs the failure when
	 * the server is stopped.
	 */
	public static void Senden(String ausgabe){
		if (server!=null){
			server.broadcast(ausgabe+"\n");
		}else appendEvent("Senden fehlgeschlagen...");
	}
	@Override
	public void actionPerformed(ActionEvent arg0) {
	}
	/**
	 * Queues a text command with a carriage return appended and its evaluation key; a null in the
	 * byte list keeps the four lists the same length, and comsenden sends at once if the port is
	 * idle.
	 */
	public static synchronized void Senden_system_string(String ausgabe,String auswertestring,String[] abfrage){
		if (sys.equals("MC")) {
			listesenden.add(ausgabe+"\r");
			listesendenstring.add(auswertestring);
			listesendenbyte.add(null);
			listesendenabfrage.add(abfrage);
			comsenden();
		}
		if (sys.equals("IB")){
			listesenden.add(ausgabe+"\r");
			listesendenstring.add(auswertestring);
			listesendenbyte.add(null);
			listesendenabfrage.add(abfrage);
			comsenden();
		}
	}
	/**
	 * Queues a byte command; ausgabe is written, auswertebyte is kept for reply evaluation, and a
	 * null string entry keeps the lists aligned.
	 */
	public static synchronized void Senden_system_byte(byte[] ausgabe,byte[] auswertebyte,String[] abfrage){
		if (sys.equals("MC")) {
			listesenden.add(ausgabe);
			listesendenbyte.add(auswertebyte);
			listesendenstring.add(null);
			listesendenabfrage.add(abfrage);
			comsenden();
		}
		if (sys.equals("IB")){
			listesenden.add(ausgabe);
			listesendenbyte.add(auswertebyte);
			listesendenstring.add(null);
			listesendenabfrage.add(abfrage);
			comsenden();
		}
	}
	/**
	 * Re-sends the loco list to the station using the routine for the active system; with sys
	 * still "?" nothing happens.
	 */
	public static void Lokinit(){
		if (sys.equals("MC")) {
			Lokinit_tams();
		}
		if (sys.equals("IB")){
			Lokinit_ib();
		}
	}
	
	/**
	 * For each loco, queues its init line with key "L", and the lead member of a traction queues
	 * TRKADD; for traction "3, !5", only loco 3 matches the first entry after trimming and
	 * removing "!", so the traction is registered once and not once per member.
	 */
	public static void Lokinit_tams(){
		for (int i=0;i<lilok.getRowCount();i++){
			Senden_system_string(lilok.InitTams(i),"L",null);
			lokklasse lo=lilok.getlokAt(i);
			if (lo.getTraktion().equals("?")==false){
				String[] splitlok = lo.getTraktion().split(",");
				  String adresse=splitlok[0];
				  adresse=adresse.trim();
				  if (adresse.contains("!"))adresse=adresse.replace("!", "");
				  if (lo.getAdresse().equals(adresse))Senden_system_string("xTRKADD "+ lo.getTraktion(),"TRKADD",new String[]{lo.getTraktion()});
			}
		}
	}
	
	/**
	 * Queues one "xLC" query per loco with key "LC" and the address as extra data.
	 */
	public static void Lokinit_ib(){
		for (int i=0;i<lilok.getRowCount();i++){
			lokklasse lo=lilok.getlokAt(i);
			Senden_system_string("xLC"+lo.adresse,"LC",new String[]{lo.adresse});	
		}
	}
	
	/**
	 * Sends only the head entry and leaves it queued; comentsperren removes it later. If any
	 * parallel list is empty while listesenden is not, the lists are out of step, so all four are
	 * cleared.
	 */
	public static synchronized void comsenden(){
		if (bcomsperre==true) return;
		if (listesenden.size()==0)return;
		Boolean FehlerinListe=false;
		if (listesendenbyte.size()==0) FehlerinListe=true;
		if (listesendenstring.size()==0) FehlerinListe=true;
		if (listesendenabfrage.size()==0) FehlerinListe=true;
		if (FehlerinListe==true){
			listesenden.clear();listesendenbyte.clear();listesendenstring.clear();listesendenabfrage.clear();
			appendEvent("Fehler in Liste 1");return;
		}
		// The block is set before writing so that calls arriving during the write only queue their
		// command.
		bcomsperre=true;
		com_schreiben(listesenden.get(0),listesendenbyte.get(0),listesendenstring.get(0),listesendenabfrage.get(0));
	}
	
	/**
	 * Stores what the reply should match, then writes to the port; with no port open,
	 * comentsperren drops the head at once and moves to the next, so the whole queue drains with
	 * one log line per command.
	 */
	public static void com_schreiben(Object ausgabe,byte[] buffergesendet,String stringgesendet,String[] abfrage){
		if (serialPort==null){appendEvent("COMPORT nicht initialisiert");comentsperren("COMPORT");return;}
		if (ausgabe instanceof String){
			String ausgabestring=(String) ausgabe;
			try {
				  systemabfragestring=stringgesendet;
				  // These keys mark commands with long replies; the flag suspends polling until
				  // other code clears it.
				  if (stringgesendet.equals("PTRD"))langeabfrage=true;
				  if (stringgesendet.equals("PTWD"))langeabfrage=true;
				  if (stringgesendet.equals("PTWL"))langeabfrage=true;
				  if (stringgesendet.equals("PTRL"))langeabfrage=true;
				  if (stringgesendet.equals("PTRDWA"))langeabfrage=true;
				  if (stringgesendet.equals("LOCDUMP"))langeabfrage=true;
				  if (stringgesendet.equals("TRKDUMP"))langeabfrage=true;
				  if (stringgesendet.equals("LOCCLEAR")){langeabfrage=true;appendEvent("LOCCLEAR gesendet");}
				  if (stringgesendet.equals("x@@")){langeabfrage=true;appendEvent("RESET");}
				  // A TPMstart entry does not write its own text; it starts a timed sequence
				  // instead.
				  if (stringgesendet.equals("TPMstart")==false){ //Kommando senden
					  if (stringgesendet.equals("L"))langeabfrage=true;
					  erweiterteabfrage=abfrage;
					  systemabfragebyte=null;
					  serialPort.writeString(ausgabestring);
				  }
				  else{ //TPM wird ausgeführt
					  appendEvent("TPM gestartet"); 
					  // Writes two fixed commands directly, bypassing the queue, and sets the
					  // button to TPM, which also makes Abfrage_mc skip polling.
					  serialPort.writeString("xLS 80,MM1,27a\r");
					  serialPort.writeString("x@@\r"); 
					  btnGo.setText("TPM");
					  btnGo.setBackground(Color.magenta);
					  // abfrage must carry the CV in index 0 and the value in index 1; tpm_write
					  // supplies both.
					  String cv=abfrage[0];
					  String wert=abfrage[1];
					  // Each step gets its own Timer thread, with delays measured from now: 10 s,
					  // two at 15 s whose relative order is not fixed, 17 s, 20 s and the
					  // power-off at 22 s. For CV "3" and value "5", the steps are "xLS
					  // 3,MM2,27a", "xLS 5,MM2,27a", "xL 3,0,0,0,0,0,0,0", "xL 5,0,0,0,0,0,0,0".
					  Timer timer = new Timer();
					  timer.schedule (new Tasksenden("xTPM 80","TPM", new String[0],true), 10000);
					  Senden("hinweis;TPM gestartet!");
					  Timer timer2 = new Timer();
					  timer2.schedule (new Tasksenden("xLS "+cv+",MM2,27a","LS", new String[0],true), 15000);
					  Timer timer3 = new Timer();
					  timer3.schedule (new Tasksenden("xLS "+wert+",MM2,27a","LS", new String[0],true), 15000);
					  Timer timer4 = new Timer();
					  timer4.schedule (new Tasksenden("xL "+cv+",0,0,0,0,0,0,0","L", new String[0],true), 17000);
					  // When CV and value are equal, the 20 s command sets the third field to 1;
					  // otherwise it stays 0.
					  if (cv.equals(wert)){
						  appendEvent("TPM Wert1 "+wert);
						  Timer timer5 = new Timer();
						  timer5.schedule (new Tasksenden("xL "+wert+",0,0,1,0,0,0,0","L", new String[0],true), 20000);
					  }
					  if (cv.equals(wert)==false){
						  appendEvent("TPM Wert2 "+wert);
						  Timer timer6 = new Timer();
						  timer6.schedule (new Tasksenden("xL "+wert+",0,0,0,0,0,0,0","L", new String[0],true), 20000);
					  }
					  Timer timer7 = new Timer();
					  timer7.schedule(new Tasksendenbyte(by.XPwrOff,by.XPwrOff,null), 22000);
				  }
		
			} catch (SerialPortException e) {
				 e.printStackTrace();
			}
	    }
	    if (ausgabe instanceof byte[]){
			try {
				  byte[] buffer=(byte[]) ausgabe;
				  // A speed command queued by the LOK handler carries {"lok", address, client id};
				  // at send time the loco's current speed and direction are relayed again with
				  // that id.
				  if (abfrage !=null){
					  if (abfrage.length>2){
						  if (abfrage[0].equals("lok")){
							    lokklasse lo=lilok.getlok(abfrage[1]);
							    Integer id =Integer.parseInt(abfrage[2]);
								if (lo != null) {
									Senden_Ausschluss("LOK;"+lo.getAdresse()+";"+ lo.getFS() + ";"+ lo.getRichtung(),id);
								}
						  }
					  }
				  }
				  // For byte commands, the string expectation is set to empty and the byte
				  // expectation to the reply pattern.
				  systemabfragestring="";
				  systemabfragebyte=buffergesendet;
				  erweiterteabfrage=abfrage;
				  serialPort.writeBytes(buffer);
				  if(sys.equals("IB")){
				  }
			} catch (SerialPortException e) {
				e.printStackTrace();
				appendEvent("Fehler beim schreiben COMPORT String");
			}
	    }
	}
	
	/**
	 * Queues one status poll unless TPM is running or a long query is still pending.
	 */
	public static void Abfrage_mc(){
		if (btnGo.getText().equals("TPM"))return;
		if (langeabfrage==false)Senden_system_byte(by.XEvent,by.XEvent,null);
	}
	
	/**
	 * Same as Abfrage_mc, but without the TPM check.
	 */
	public static void Abfrage_ib(){
		if (langeabfrage==false)Senden_system_byte(by.XEvent,by.XEvent,null);
	}
	
	/**
	 * Finishes the head command: clears the receive buffers, removes entry 0 from all four lists,
	 * unblocks and sends the next. If the port is already unblocked, it only tries to send and
	 * clears the buffers; the hinweis text is not used.
	 */
	public static synchronized void comentsperren(String hinweis){
		if (bcomsperre==false){
			appendEvent("bereits entsperrt...");
			comsenden();
			systemempfang="";
			systemempfangbyte.clear();
			return;
		}
		// An empty queue is only logged here; the empty parallel lists then lead to the reset
		// branch below, which also unblocks.
		if (listesenden.size()==0)appendEvent("listesenden.size()==0 in entsperren");
		Boolean FehlerinListe=false;
		if (listesendenbyte.size()==0) FehlerinListe=true;
		if (listesendenstring.size()==0) FehlerinListe=true;
		if (listesendenabfrage.size()==0) FehlerinListe=true;
		if (FehlerinListe==true){
			listesenden.clear();listesendenbyte.clear();listesendenstring.clear();listesendenabfrage.clear();
			appendEvent("Fehler in Liste 2");bcomsperre=false;comsenden();return;
		}
		systemempfang="";
		systemempfangbyte.clear();
		listesenden.remove(0);
		listesendenbyte.remove(0);
		listesendenstring.remove(0);
		listesendenabfrage.remove(0);
		bcomsperre=false;
		comsenden();
	}
	
	/**
	 * Address "0" is never added. Otherwise the loco is added, broadcast to all clients and three
	 * status requests are queued, each carrying the address as extra data.
	 */
	public static void neuelok(String adresse,String fs,String format,String namec,String besitzer){
		if (adresse.equals("0")){
			  appendEvent("Lok mit Adresse 0 übersprungen...");
			  return;
		  }
		  lilok.addVehicle(new lokklasse(adresse, fs, format, namec,besitzer));
		  lokklasse lok = lilok.getlok(adresse);
		  Senden(lok.elemsenden());
		  appendEvent("neue lok "+adresse+","+besitzer);
		  Senden_system_byte(by.getXLokSts(lok),by.XLokSts,new String[]{lok.getAdresse()});
		  Senden_system_byte(by.getXFuncSts(lok),by.XFuncSts,new String[]{lok.getAdresse()});
		  Senden_system_byte(by.getXFuncXSts(lok),by.XFuncXSts,new String[]{lok.getAdresse()});
		}
	
	/**
	 * jssc callback for port events; reads everything currently buffered and passes it to the
	 * evaluation of the active system.
	 */
	public static class SerialPortReader implements SerialPortEventListener {
		public void serialEvent(SerialPortEvent event) {
			int lesen = 0;
			try {
				// If the count cannot be read, lesen stays 0 and the event is ignored.
				lesen = serialPort.getInputBufferBytesCount();
			} catch (SerialPortException e1) {
				e1.printStackTrace();
			}
			  if(lesen==0) return;
			  byte[] buffer=null;
			  try {
				 
				 buffer = serialPort.readBytes(lesen);
				 if (buffer.length==0)appendEvent("Empfang Byte=0");
				 // Bytes are stored both raw and as ASCII text, so either evaluation can use the
				 // form it needs; neither buffer is trimmed here.
				 for (int i = 0; i < buffer.length; i++) {
					 systemempfangbyte.add(buffer[i]);
				 }

				 String readed = new String(buffer, "ASCII");
				 systemempfang = systemempfang+readed;
				 //*********************TAMS AUSWERTEN**********************
				if (sys.equals("MC"))sys_mc.auswerten_mc();
				if (sys.equals("IB") && lesen >0)sys_ib.auswerten_ib();
			  } catch (SerialPortException e) {
				  e.printStackTrace();
				  appendEvent("Fehler Port reader");
			  }
			  catch (UnsupportedEncodingException e) {
				  e.printStackTrace();
				  appendEvent("Fehler Port konvertierung");
			  }
			  catch (Exception e) {
		    	   appendEvent("Fehler Port "+e.getMessage());
			  }
			}
		}
	
	
	/**
	 * Handles one or more newline-separated client lines; each line is split on ";" and its
	 * trimmed first field selects the command. Any exception, such as a missing field or a
	 * non-number, skips the rest of the input and is logged.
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
				// Answers with NLL, one line per loco, then nulllok and the current power label.
				case "getlok":
					Senden_Client("NLL",id);
					for (int i=0;i<lilok.getRowCount();i++){
						Senden_Client(lilok.elemsenden(i),id);
		  			  	appendEvent(lilok.elemsenden(i));
					}
					Senden_Client("nulllok",id);
					Senden_Client(btnGo.getText(),id);
					break;
				// Clears the station's loco memory only for MC, then re-sends every loco and the
				// list to the asking client.
				case "locclear":
					if (sys.equals("MC"))Senden_system_string("xLOCCLEAR","LOCCLEAR",new String[]{"LOCCLEAR"});
					Lokinit();
					Senden_Client("NLL",id);
					for (int i=0;i<lilok.getRowCount();i++){
						Senden_Client(lilok.elemsenden(i),id);
					}
					break;
				// Field 1 is a comma list such as "3,!5"; each listed loco stores the whole string
				// as its traction and is broadcast. An unknown address ends the loop but not the
				// command, so Lokinit still runs.
				case "trk":
					if (sys.equals("MC")){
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
					if (sys.equals("IB")){
						appendEvent("Nicht unterstützt!");
						Senden("hinweis;Nicht unterstützt!");
					}
					Lokinit();
					break;
				case "initfunktion":
					// Expects address, function index, image and duration; shorter lines are
					// ignored.
					if (splittArray.length<5) break;
					lokklasse lokf=lilok.getlok(splittArray[1]);if (lokf == null) {break;} 
					Integer xid=Integer.parseInt(splittArray[2]);
					lokf.setFunktionsbild(xid, splittArray[3]);
					lokf.setFunktionsdauer(xid, splittArray[4]);
					break;
				case "GO":
					if (sys.equals("MC")) Senden_system_byte(by.XPwrOn,by.XPwrOn,null);
					if (sys.equals("IB")) Senden_system_byte(by.XPwrOn,by.XPwrOn,null);
					Senden("GO");
					break;
				// "wa;29;x" queues "xPTRD 29" with key PTRDWA and keeps both fields for the
				// evaluation.
				case "wa":
					Senden_system_string("xPTRD "+splittArray[1],"PTRDWA",new String[]{splittArray[1],splittArray[2]});
					break;
				case "STOP":
					if (sys.equals("MC")) Senden_system_byte(by.XPwrOff,by.XPwrOff,null);
					if (sys.equals("IB")) Senden_system_byte(by.XPwrOff,by.XPwrOff,null);
					Senden("STOP");
					break;
				case "initende":
					Lokinit();
					break;
				case "LOK": //LOK wird gewechselt
				  	// Updates the stored speed and direction first, so the queued command built
				  	// from the loco object carries the new values.
				  	lokklasse lo=lilok.getlok(splittArray[1]);if (lo == null) {break;} 
				  	lo.setFS(splittArray[2]);
				  	lo.setRichtung(splittArray[3]);
					if (sys.equals("MC")) Senden_system_byte(by.get_XLok(lo),by.XLok,new String[]{"lok",lo.getAdresse(),id.toString()});
					if (sys.equals("IB")) Senden_system_byte(by.get_XLok(lo),by.XLok,new String[]{"lok",lo.getAdresse(),id.toString()});
					// The change is relayed once now and again when com_schreiben writes the
					// queued command.
					Senden_Ausschluss("LOK;"+lo.getAdresse()+";"+ lo.getFS() + ";"+ lo.getRichtung(),id);
					break;
				case "lokinfo":
					lokklasse lo3=lilok.getlok(splittArray[1]);if (lo3 == null) {break;} 
					Senden_Client("LOK;"+lo3.getAdresse()+";"+ lo3.getFS() + ";"+ lo3.getRichtung(),id);
					Senden("LOKTRK;"+lo3.getAdresse()+";"+ lo3.getTraktion());
					//kein break, weiter bei init
				case "init":
					// Without all five fields, for example after lokinfo with only an address,
					// nothing is registered.
					if (splittArray.length>=5){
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
					Integer fx=Integer.parseInt(splittArray[2]);
					Senden_Client("LOKF;"+lof.getAdresse()+";0;"+ lof.getFunktion(0)+";"+lof.getFunktionsbild(0)+";"+lof.getFunktionsdauer(0),id);
					// Sends function 0 plus eight functions starting at fx: "getlokf;3;1" sends 0
					// and 1 to 8, and "getlokf;3;9" sends 0 and 9 to 16.
					for (int i=fx;i<fx+8;i++){
						Senden_Client("LOKF;"+lof.getAdresse()+";"+i+";"+ lof.getFunktion(i)+";"+lof.getFunktionsbild(i)+";"+lof.getFunktionsdauer(i),id);
					}
					break;
				}
				case "trkdelete":
					// Resets each member's traction to "?" and broadcasts it, then queues one
					// TRKCLEAR; an unknown address ends the member loop early.
					if (sys.equals("MC")){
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
					if (sys.equals("IB")){
						appendEvent("Nicht unterstützt!");
						Senden("hinweis;Nicht unterstützt!");
					}
					Lokinit();
					break;
				case "LOKF":
					lokklasse lo2=lilok.getlok(splittArray[1]);if (lo2 == null) {break;} 
					// Line format LOKF;address;function;value;duration. A nonzero duration starts
					// a TaskFAus thread for that function.
					Integer fx=Integer.parseInt(splittArray[2]);
					lo2.setFunktion(fx, splittArray[3]);
					Integer xdauer=Integer.parseInt(splittArray[4]);
					if (xdauer != 0) {
						Thread t1 = new Thread(new TaskFAus(lo2,fx,xdauer));
						t1.start();
					}
					Senden_Ausschluss("LOKF;"+lo2.getAdresse()+";"+fx+";"+ lo2.getFunktion(fx)+";"+lo2.getFunktionsbild(fx)+";"+lo2.getFunktionsdauer(fx),id);
					Senden_Ausschluss("LOKFX;"+lo2.getAdresse(),id);
					// The function number selects the command: 0 goes with the speed command, 1 to
					// 8, 9 to 16 and 17 or higher each use their own builder; for example, 12 uses
					// get_XFuncX.
					if (fx<1) Senden_system_byte(by.get_XLok(lo2),by.XLok,new String[]{"lok",lo2.getAdresse(),id.toString()});
					else if (fx<9) Senden_system_byte(by.get_XFunc(lo2),by.XFunc,new String[]{lo2.getAdresse()});
					else if (fx<17) Senden_system_byte(by.get_XFuncX(lo2),by.XFuncX,new String[]{lo2.getAdresse()});
					else Senden_system_byte(by.get_XFunc34(lo2),by.XFunc34,new String[]{lo2.getAdresse()});
					break;
				case "cv_write":
					// Power-off is queued before the write, so it reaches the port first.
					Senden_system_byte(by.XPwrOff,by.XPwrOff,null);
					Senden("STOP");
					String cv=splittArray[1];
					String wertcv=splittArray[2];
					// For "1a" the value decides the form: "cv_write;1a;200" queues "xPTWL 200",
					// "cv_write;1a;3" queues "xPTWD 1a,3", and "cv_write;29;6" queues "xPTWD
					// 29,6".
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
					// Power-on is queued ahead of the main-track write "xPD address,cv,value".
					Senden_system_byte(by.XPwrOn,by.XPwrOn,null);
					Senden("GO");
					String mainadr=splittArray[1];
					String maincv=splittArray[2];
					String mainvalue=splittArray[3];
					Senden_system_string("xPD "+mainadr+","+maincv+","+mainvalue,"PD",new String[]{splittArray[1],splittArray[2],splittArray[3]});
					break;
				case "tpm_write":
					  if (sys.equals("MC")){
						  String tpmcv=splittArray[1];
						  String tpmwert=splittArray[2];
						  appendEvent("TPM - CV:"+tpmcv+" Wert:"+tpmwert);
						  // The key TPMstart makes com_schreiben run the timed TPM sequence
						  // instead of writing "xTPM".
						  Senden_system_string("xTPM","TPMstart",new String[]{splittArray[1],splittArray[2]});
					  }
				  if (sys.equals("IB")) {
					  appendEvent("Nicht unterstützt!");
						Senden("hinweis;Nicht unterstützt!");
				  }
					break;
				case "cv_read":
					Senden_system_byte(by.XPwrOff,by.XPwrOff,null);
					Senden("STOP");
					String cv1=splittArray[1];
					// Power-off first; "1a" queues "xPTRL", and any other CV queues "xPTRD" with
					// that CV.
					if (cv1.equals("1a")){
						Senden_system_string("xPTRL","PTRL",new String[]{splittArray[1]});
					}
					else Senden_system_string("xPTRD "+splittArray[1],"PTRD",new String[]{splittArray[1]});
					break;
				case "setport":
					// Changes props in memory only, without saving, and reloads the port list
					// without restoring the previous selection.
					props.put("COM",splittArray[1]);
					props.put("System",splittArray[2]);
					String[] portNames = SerialPortList.getPortNames();
					cbComport.setModel(new DefaultComboBoxModel<String>(portNames));
					break;
				case "systemclick":
					Systemverbinden();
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
					  Integer ind=Integer.parseInt(splittArray[1]);
					  Integer anzahl=Integer.parseInt(splittArray[2]);
					  // Covers anzahl + 1 modules starting at ind, each with entries 0 to 16:
					  // "S88GET;2;1" sends 34 RM lines for modules 2 and 3, then RMA. A module
					  // above 51 throws and ends the command.
					  for (int i=ind;i<ind+anzahl+1;i++){
						  for (Integer e=0;e<17;e++){
			    			  Senden("RM;"+i+";"+e.toString()+";"+s88[i][e]);
						  }
					  }
					  Senden("RMA");
					  break;
				case "getrmE":
					Integer xmelder=Integer.parseInt(splittArray[1]);
					Integer xmodul=Integer.parseInt(splittArray[2]);
	 			  	Senden_Client("RM;"+xmelder.toString()+";"+xmodul.toString()+";"+s88[xmelder][xmodul],id);
					break;
				case "getweichen":
					Integer von=Integer.parseInt(splittArray[1]);
					// Block n covers turnouts n*16+1 to n*16+16: block 0 gives 1 to 16, block 2
					// gives 33 to 48.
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
				case "setbaud":
					props.put("BAUD",splittArray[1]);
					// Writes the new rate to the file before restarting, because restart reloads
					// settings from it.
					Writer writer = new FileWriter( "mbsa.properties" ) ;
					props.store( writer, "MBSA" ) ;   
					writer.close();
					props.list( System.out ) ;
					Senden_Client("hinweis;Server wird neu gestartet",id);
					restart();
					break;
				case "getserverinfo":
					Senden_Client("server;"+btnDigitalsystemVerbinden.getText(),id);
					String[] portNamesinfo = SerialPortList.getPortNames();
					Senden_Client("cportclear",id);
					// Rebuilds the port list and restores the previous selection, then reports the
					// ports, the systems and the current selections to the asking client.
					String cp=(String) cbComport.getSelectedItem();
					cbComport.setModel(new DefaultComboBoxModel<String>(portNamesinfo));
					for(int i = 0; i < portNamesinfo.length; i++){
						Senden_Client("cport;"+portNamesinfo[i],id);
					}
					for(int i = 0; i < Systeme.length; i++){
						Senden_Client("csys;"+Systeme[i],id);
					}
					Senden_Client("cportaktuell;"+cp,id);
					cbComport.setSelectedItem(cp);
					String cpsys=(String) cbSystem.getSelectedItem();
					Senden_Client("csysaktuell;"+cpsys,id);
					String cpbaud=(String) cbBaud.getSelectedItem();
					Senden_Client("cbaudaktuell;"+cpbaud,id);
					break;
				case "shutdown":
					shutdown();
					break;
				case "KDO":
					Kommando(splittArray[1],splittArray[2]);
					break;
				case "T":
					// Line format T;number;state;dauer;zeit. "g" gives 1/1, "r" 0/0, "g2" 1/4 and
					// "r2" 0/3 for color and position; any other state stays 0/0. The local Color
					// hides java.awt.Color inside this case.
					Integer Color=0;Integer Lage=0;
					Integer lsb=Integer.parseInt(splittArray[1]);
					String wert2=splittArray[2];
						  if (wert2.equals("g")){Color=1;Lage=1;}
						  if (wert2.equals("r")){Color=0;Lage=0;}
						  if (wert2.equals("g2")){Color=1;Lage=4;}
						  if (wert2.equals("r2")){Color=0;Lage=3;}
						  Integer dauer=Integer.parseInt(splittArray[3]);
						  Integer zeit=Integer.parseInt(splittArray[4]);
						// The switch command and its Taskzeit follow-up after zeit ms are sent
						// only when the stored color differs. Taskdauer is scheduled after dauer
						// ms whenever dauer is positive; a negative delay makes Timer.schedule
						// throw.
						if (liweichen.getWeiche(lsb).getColor().equals(Color)==false){
							Senden_system_byte(by.getxtrnt(lsb, Color,1), by.XTrnt, new String [] {lsb.toString(),Lage.toString(),"1"});
							Timer timer = new Timer();
						    timer.schedule (new Taskzeit(Color,lsb,Lage), zeit);
						}
						if (dauer > 0){
							Timer timer = new Timer();
							timer.schedule (new Taskdauer(Color,lsb,Lage,zeit), dauer);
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
	 * WUE stores lock "0" and WUS stores "1" for the turnout, then broadcasts both the command
	 * echo and the new state; a non-numeric element throws to the caller's catch.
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
	 * Prefixes each line with the epoch milliseconds and moves the caret to the end so the view
	 * follows the newest line; nothing is written while the pause box is checked.
	 */
	static void appendEvent(String str) {
		if (cblog.isSelected())return;
	  event.append(System.currentTimeMillis()+" "+str+"\n");
	  event.setCaretPosition(event.getText().length() - 1);
	}
	
	/**
	 * Appends without a timestamp, even while the log pause is checked.
	 */
	void appendRoom(String str) {
	 event.append(str + "\n");
	 event.setCaretPosition(event.getText().length() - 1);
    }
	
	/**
	 * Tells callers whether a station command is in flight.
	 */
	public Boolean comsperre(){
		return bcomsperre;
	}
	
	@Override
	public void windowClosed(WindowEvent e) {
		
	}
	
	@Override
	public void windowOpened(WindowEvent e) {
		
	}
	
	@Override
	public void windowIconified(WindowEvent e) {
		
	}
	@Override
	public void windowDeiconified(WindowEvent e) {
		
	}
	@Override
	public void windowActivated(WindowEvent e) {
		
	}
	@Override
	public void windowDeactivated(WindowEvent e) {
		
	}
	/**
	 * Static so that code outside this instance can set its text.
	 */
	static JLabel lblweichenabfrage;

}
