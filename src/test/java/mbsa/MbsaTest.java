/*
 * Starts mbsa through mainstart.main once for the whole class, with mbsa.properties naming device
 * /dev/ttyUSB91 and port 12346, after the ZentraleLauf on that device has been given a loco 5
 * event. The tests run in name order and share the one running program. a_ accepts the licence
 * dialog, which the later tests take as done. b_ and e_ disconnect and reconnect the serial link
 * and restart the server. c_ and d_ talk to the server through Client sockets. The helpers find
 * windows and components, click buttons on the event thread, and read back the saved properties
 * and the program's private log area.
 */
package mbsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zentrale.ZentraleLauf.mausklick;
import static zentrale.ZentraleLauf.warten;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jssc.SerialPort;
import zentrale.ZentraleLauf;
import zentrale.ZentraleLauf.Client;

/** mbsa as a user starts it (under Xvfb), against the command-station stand-in; then its rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MbsaTest {
	/**
	 * Written to mbsa.properties and used by every Client below, so the program's server is
	 * expected on this port.
	 */
	static final int PORT = 12346;
	static ZentraleLauf zentrale;

	@BeforeClass
	public static void starten() throws Exception {
		// Opened on the same device name that mbsa.properties gives the program as COM.
		zentrale = new ZentraleLauf("/dev/ttyUSB91");
		zentrale.ereignis("lok 5 0 0");
		// The file is rewritten from scratch on each run, so it holds only COM and PORT;
		// a_ersterStart relies on gpl being absent so the licence dialog appears.
		try (FileWriter w = new FileWriter("mbsa.properties")) {
			w.write("COM=/dev/ttyUSB91\nPORT=" + PORT + "\n");
		}
		mainstart.main(new String[0]);
	}

	@AfterClass
	public static void beenden() {
		zentrale.beenden();
	}

	/**
	 * Searches depth first through nested containers for the first component of typ. With text
	 * given, only an AbstractButton whose label equals it matches; with null text, the first
	 * component of the type matches. Returns null when nothing matches.
	 */
	static <T extends Component> T finden(Container c, Class<T> typ, String text) {
		for (Component k : c.getComponents()) {
			if (typ.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))))
				return typ.cast(k);
			if (k instanceof Container) {
				T t = finden((Container) k, typ, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/**
	 * Waits until a showing window of the type exists, then scans again to return it; the second
	 * scan returns null if the window closed in between.
	 */
	static <T extends Window> T fenster(Class<T> typ) throws Exception {
		warten(() -> {
			for (Window w : Window.getWindows()) if (typ.isInstance(w) && w.isShowing()) return true;
			return false;
		});
		for (Window w : Window.getWindows()) if (typ.isInstance(w) && w.isShowing()) return typ.cast(w);
		return null;
	}

	/**
	 * The wait condition holds only while exactly one showing frame titled "MBSA-Server…" exists,
	 * so a second such frame keeps it false.
	 */
	static JFrame rahmen() throws Exception {
		warten(() -> mbsaFenster() == 1);
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && w.isShowing() && ((JFrame) w).getTitle().startsWith("MBSA-Server")) return (JFrame) w;
		return null;
	}

	static long mbsaFenster() {
		return java.util.Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JFrame && w.isShowing() && ((JFrame) w).getTitle().startsWith("MBSA-Server")).count();
	}

	/**
	 * doClick runs later on the event dispatch thread, so callers wait for its effect instead of
	 * checking right after.
	 */
	static void klicken(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Reads the file afresh on each call, so it sees what the program last saved.
	 */
	static Properties gespeichert() throws Exception {
		Properties p = new Properties();
		try (FileReader r = new FileReader("mbsa.properties")) {
			p.load(r);
		}
		return p;
	}

	/**
	 * The log is mainstart's private static JTextArea field event, read by reflection.
	 */
	static String log() throws Exception {
		Field f = mainstart.class.getDeclaredField("event");
		f.setAccessible(true);
		return ((JTextArea) f.get(null)).getText();
	}

	/** Closes the "Speichern" message that the settings dialogs show. */
	static void meldungSchliessen() throws Exception {
		// Waits for a showing JDialog titled Speichern and disposes the first one found on the
		// event thread, which also ends the wait.
		warten(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Speichern".equals(((JDialog) w).getTitle())) {
					SwingUtilities.invokeLater(w::dispose);
					return true;
				}
			return false;
		});
	}

	@Test
	public void a_ersterStart() throws Exception {
		gpl lizenz = fenster(gpl.class);
		assertEquals("Lizenzbedingen", lizenz.getTitle());
		// Before acceptance there is no gpl key; after the click the program writes it together
		// with defaults such as tmc_weichenanfrage and ib_max_magnet 200.
		assertFalse(gespeichert().containsKey("gpl"));
		klicken(finden(lizenz.getContentPane(), AbstractButton.class, "Akzeptieren"));
		warten(() -> gespeichert().containsKey("gpl") && gespeichert().containsKey("tmc_weichenanfrage"));
		assertEquals("200", gespeichert().getProperty("ib_max_magnet"));
		rahmen();
		// Connecting and closing one Client shows the server accepts connections.
		new Client(PORT, "probe").schliessen();
		warten(() -> mainstart.btnDigitalsystemVerbinden.getText().equals("MasterControl verbunden..."));
		// After connecting, xLOCDUMP must reach the device; then loco 5 from the event set in
		// starten appears in lilok.
		zentrale.warten("Befehl xLOCDUMP");
		warten(() -> mainstart.lilok.getlok("5") != null);
		assertFalse(mainstart.btnGo.getText().equals("???"));
	}

	@Test
	public void b_dateiUndKnoepfe() throws Exception {
		JFrame rahmen = rahmen();
		// Menu 0 is searched for the item by its label; clicking it must put /dev/ttyUSB91 into
		// the port combo box.
		javax.swing.JMenu datei = rahmen.getJMenuBar().getMenu(0);
		for (int i = 0; i < datei.getItemCount(); i++)
			if ("Comports aktualisieren".equals(datei.getItem(i).getText())) klicken(datei.getItem(i));
		warten(() -> ((javax.swing.DefaultComboBoxModel<String>) mainstart.cbComport.getModel()).getIndexOf("/dev/ttyUSB91") >= 0);
		assertEquals("/dev/ttyUSB91", mainstart.cbComport.getSelectedItem());
		// The first click stops the server and its label turns to "Server starten..."; the second
		// starts it again, which a Client connecting proves.
		mausklick(mainstart.btnServer);
		warten(() -> mainstart.btnServer.getText().equals("Server starten..."));
		mausklick(mainstart.btnServer);
		warten(() -> {
			try {
				new Client(PORT, "probe").schliessen();
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		mausklick(mainstart.btnDigitalsystemVerbinden);
		warten(() -> !mainstart.serialPort.isOpened());
		Thread.sleep(400); // the timers of the closed connection end on their next tick
		zentrale.leeren();
		mausklick(mainstart.btnDigitalsystemVerbinden);
		warten(() -> mainstart.btnDigitalsystemVerbinden.getText().equals("MasterControl verbunden..."));
	}

	@Test
	public void c_clients() throws Exception {
		// stumm sends nothing until the end and ohneIp sends a line without a semicolon; neither
		// may count as a user, since exactly two rows are expected for anna and bert.
		java.net.Socket stumm = new java.net.Socket("127.0.0.1", PORT), ohneIp = new java.net.Socket("127.0.0.1", PORT);
		ohneIp.getOutputStream().write("ohne\n".getBytes());
		Client a = new Client(PORT, "anna"), b = new Client(PORT, "bert");
		warten(() -> mainstart.libenutzer.getRowCount() == 2);
		// getbenutzer tells anna about the other user, bert, with his address.
		a.senden("getbenutzer");
		a.warten("addben;bert;127.0.0.1");
		a.senden("init;3;28;DCC;Testlok");
		assertEquals("NL;3;DCC;28;Testlok;?", a.warten("NL;3"));
		// GO must reach the device as command a7 and turn the program's button label to GO.
		a.senden("GO");
		zentrale.warten("Befehl a7");
		warten(() -> mainstart.btnGo.getText().equals("GO"));
		a.senden("LOK;3;10;1");
		assertEquals("LOK;3;10;1", b.warten("LOK;3"));
		zentrale.warten("Befehl 80 Adresse 3");
		// With time 300, function 1 is reported on and later off again, and b sees both lines in
		// that order.
		a.senden("LOKF;3;1;1;300");
		assertTrue(b.warten("LOKF;3;1;").startsWith("LOKF;3;1;1"));
		assertTrue(b.warten("LOKF;3;1;").startsWith("LOKF;3;1;0"));
		// Function 20 leads to two 8a commands for address 3 on the device.
		a.senden("LOKF;3;20;1;300");
		zentrale.warten("Befehl 8a Adresse 3");
		zentrale.warten("Befehl 8a Adresse 3");
		// The turnout command answers the client with weiche2;5;1 and sends two 90 commands for
		// address 5; getweicheE and KDO;WUS then report the state stored for turnout 5.
		a.senden("T;5;g;0;200");
		a.warten("weiche2;5;1");
		zentrale.warten("Befehl 90 Adresse 5");
		zentrale.warten("Befehl 90 Adresse 5");
		a.senden("getweicheE;5");
		a.warten("weiche;5;1;0");
		a.senden("KDO;WUS;5");
		a.warten("WUS;5;1");
		// A sensor event on the device reaches the client as RM;1;3;1, and getrmE then reports the
		// same stored state.
		zentrale.ereignis("s88 1 3 1");
		a.warten("RM;1;3;1");
		a.senden("getrmE;1;3");
		a.warten("RM;1;3;1");
		a.senden("cv_write;5;9");
		a.warten("CVWERT;9");
		// Closing b must drop its row from the user table.
		b.schliessen();
		warten(() -> mainstart.libenutzer.getRowCount() == 1);
		a.schliessen();
		// stumm now logs in and out in one write, and the loop below reads until the server closes
		// it, giving up after 5 seconds.
		stumm.getOutputStream().write("stumm;127.0.0.1\nabmelden\n".getBytes());
		stumm.setSoTimeout(5000);
		while (stumm.getInputStream().read() >= 0); // the server closes a connection that logs out
		stumm.close();
		ohneIp.close();
	}

	@Test
	public void d_lokTabelleFahren() throws Exception {
		lokklasse lok = mainstart.lilok.getlok("3");
		// A right-button release on cell (0, 0), dispatched on the event thread, must make the
		// loco popup visible.
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Rectangle r = mainstart.table.getCellRect(0, 0, true);
			mainstart.table.dispatchEvent(new MouseEvent(mainstart.table, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON3_DOWN_MASK,
					r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON3));
		});
		// poplok is private in mainstart, so it is read by reflection.
		Field f = mainstart.class.getDeclaredField("poplok");
		f.setAccessible(true);
		JPopupMenu popup = (JPopupMenu) f.get(null);
		warten(popup::isVisible);
		// Entry 1 of the popup opens the loco's window, which appears in lok.fenster.
		klicken((AbstractButton) popup.getComponent(1));
		warten(() -> lok.fenster != null);
		JSlider regler = finden(lok.fenster.getContentPane(), JSlider.class, null);
		assertEquals(28, regler.getMaximum());
		Client a = new Client(PORT, "anna");
		// Moving the slider to 20 sends LOK;3;20;1 to clients and stores step 20 in the loco.
		SwingUtilities.invokeAndWait(() -> regler.setValue(20));
		assertEquals("LOK;3;20;1", a.warten("LOK;3;20"));
		assertEquals("20", lok.getFS());
		SwingUtilities.invokeAndWait(lok.fenster::dispose);
		// Disposing the window must set lok.fenster back to null.
		warten(() -> lok.fenster == null);
		a.schliessen();
	}

	@Test
	public void e_systemeinstellungen() throws Exception {
		JFrame rahmen = rahmen();
		// With the default system this button opens infotmc, whose first text field must show
		// version 1.4.7.
		klicken(finden(rahmen.getContentPane(), AbstractButton.class, "Systemeinstellungen"));
		warten(() -> mainstart.infotmc != null && mainstart.infotmc.isShowing());
		warten(() -> finden(mainstart.infotmc.getContentPane(), javax.swing.JTextField.class, null).getText().contains("1.4.7"));
		klicken(finden(mainstart.infotmc.getContentPane(), AbstractButton.class, "Einstellungen speichern"));
		meldungSchliessen();
		SwingUtilities.invokeAndWait(mainstart.infotmc::dispose);
		// Selecting Intellibox makes the same button open infoib instead.
		SwingUtilities.invokeAndWait(() -> mainstart.cbSystem.setSelectedItem("Intellibox"));
		klicken(finden(rahmen.getContentPane(), AbstractButton.class, "Systemeinstellungen"));
		warten(() -> mainstart.infoib != null && mainstart.infoib.isShowing());
		// The dialog must not bring up a second main frame.
		assertEquals(1, mbsaFenster());
		// Field 5 of the text fields in the dialog's first panel is set to 3, which saving writes
		// as ib_s88.
		SwingUtilities.invokeAndWait(() -> {
			Container c = (Container) mainstart.infoib.getContentPane().getComponent(0);
			java.util.List<Component> felder = new ArrayList<>();
			for (Component k : c.getComponents()) if (k instanceof javax.swing.JTextField) felder.add(k);
			((javax.swing.JTextField) felder.get(5)).setText("3");
		});
		klicken(finden(mainstart.infoib.getContentPane(), AbstractButton.class, "Einstellungen speichern"));
		meldungSchliessen();
		assertEquals("3", gespeichert().getProperty("ib_s88"));
		// The server still accepts clients after the save.
		new Client(PORT, "probe").schliessen();
		SwingUtilities.invokeAndWait(mainstart.infoib::dispose);
		mausklick(mainstart.btnDigitalsystemVerbinden);
		warten(() -> !mainstart.serialPort.isOpened());
		Thread.sleep(400); // the timers of the closed connection end on their next tick
		zentrale.leeren();
		mainstart.systemempfangbyte.add((byte) 0); // a reply of the closed connection, read in part
		mausklick(mainstart.btnDigitalsystemVerbinden);
		// Reconnecting as Intellibox must log module count 3 and a DCC loco at address 3 before
		// the label changes.
		warten(() -> log().contains("IB Anzahl Module: 3"));
		warten(() -> log().contains("Adresse:3 Protokoll:DCC"));
		warten(() -> mainstart.btnDigitalsystemVerbinden.getText().equals("Intellibox verbunden..."));
		mausklick(mainstart.btnDigitalsystemVerbinden);
		warten(() -> !mainstart.serialPort.isOpened());
		// Restores Tams MasterControl, the system the earlier tests ran with.
		SwingUtilities.invokeAndWait(() -> mainstart.cbSystem.setSelectedItem("Tams MasterControl"));
	}
}
