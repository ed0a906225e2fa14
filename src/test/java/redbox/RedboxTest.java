/*
 * Starts redbox through main with device /dev/ttyUSB92, after giving that ZentraleLauf a loco 5
 * event, and keeps it running for the whole class. Tests run in name order: a_ to d_ use the
 * connected program through Client sockets on port 12345 and events sent through zentrale. The r_
 * tests run last. Those that call ohneZentrale close the real link, swap in a recording port, then
 * feed replies into main.systemempfang or systemempfangbyte and call system.auswerten_mc. Once
 * ohneZentrale has run, the real connection stays closed, which is why the r_ names sort after the
 * others.
 */
package redbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zentrale.ZentraleLauf.mausklick;
import static zentrale.ZentraleLauf.warten;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import jssc.SerialPort;
import zentrale.ZentraleLauf;
import zentrale.ZentraleLauf.Client;

/** redbox started through its main (under Xvfb) against the stand-in; then the rules it rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RedboxTest {
	/**
	 * The port every Client connects to for the program's server.
	 */
	static final int PORT = 12345;
	static ZentraleLauf zentrale;

	@BeforeClass
	public static void starten() throws Exception {
		zentrale = new ZentraleLauf("/dev/ttyUSB92");
		zentrale.ereignis("lok 5 0 0");
		// The device is passed as an argument rather than in a settings file.
		main.main(new String[] { "/dev/ttyUSB92" });
	}

	@AfterClass
	public static void beenden() {
		zentrale.beenden();
	}

	@Test
	public void a_start() throws Exception {
		warten(() -> main.btnRedbox != null && main.btnRedbox.getText().equals("Redbox verbunden..."));
		// Each of these seven commands must reach the device after connecting.
		for (String befehl : new String[] { "xcfgdump", "xY", "xSR", "xRC", "xMT", "xLOCDUMP", "xTRKDUMP" }) zentrale.warten("Befehl " + befehl);
		warten(() -> main.lilok.getlok("5") != null);
		assertEquals("Lok5", main.lilok.getlok("5").getName());
		// Filled from the device's answers: version 1.4.7, MAGMAXTIME 200, SR 1, MCU LPC2368.
		warten(() -> rbinfo.Version.equals("1.4.7") && rbinfo.MAGMAXTIME.equals("200") && rbinfo.SR.equals("1"));
		assertEquals("LPC2368", rbinfo.MCU);
	}

	@Test
	public void b_verbindenUndStrom() throws Exception {
		Client a = new Client(PORT, "anna");
		mausklick(main.btnRedbox);
		warten(() -> main.btnRedbox.getText().equals("Verbinden"));
		// Lets the closed connection's timers run out before reconnecting.
		Thread.sleep(300);
		zentrale.leeren();
		main.systemempfangbyte.add((byte) 0); // a reply of the closed connection, read in part
		mausklick(main.btnRedbox);
		warten(() -> main.btnRedbox.getText().equals("Redbox verbunden..."));
		// After reconnecting, the program reports the version to a connected client as a setting
		// line.
		a.warten("setting;Version;1.4.7");
		// The button toggles: while it shows GO, the device gets a6, otherwise a7, and then the
		// label changes.
		String strom = main.btnGo.getText();
		mausklick(main.btnGo);
		zentrale.warten(strom.equals("GO") ? "Befehl a6" : "Befehl a7");
		warten(() -> !main.btnGo.getText().equals(strom));
		// A client's GO reaches the device as a7 and sets the label to GO, whatever it showed.
		a.senden("GO");
		zentrale.warten("Befehl a7");
		warten(() -> main.btnGo.getText().equals("GO"));
		a.schliessen();
	}

	@Test
	public void c_clients() throws Exception {
		// Sends no line until the end, so it is not counted among the two users.
		java.net.Socket stumm = new java.net.Socket("127.0.0.1", PORT);
		Client a = new Client(PORT, "anna");
		Client b = new Client(PORT, "bert");
		a.warten("addben;bert;127.0.0.1");
		warten(() -> main.libenutzer.getRowCount() == 2);
		a.senden("init;3;28;DCC;Testlok");
		assertEquals("NL;3;DCC;28;Testlok;?", a.warten("NL;3"));
		a.senden("LOK;3;10;1");
		assertEquals("LOK;3;10;1", b.warten("LOK;3"));
		zentrale.warten("Befehl 80 Adresse 3");
		a.senden("LOKF;3;2;1;300");
		assertTrue(b.warten("LOKF;3;2;").startsWith("LOKF;3;2;1"));
		assertTrue(b.warten("LOKF;3;2;").startsWith("LOKF;3;2;0"));
		a.senden("LOKF;3;20;1;300");
		zentrale.warten("Befehl 8a Adresse 3");
		zentrale.warten("Befehl 8a Adresse 3");
		a.senden("T;5;g;0;200");
		a.warten("weiche2;5;1");
		zentrale.warten("Befehl 90 Adresse 5");
		zentrale.warten("Befehl 90 Adresse 5");
		a.senden("cv_write;5;9");
		// cv_write ends with hideprogress; reading CV 5 afterwards gives back the 9 written.
		a.warten("hideprogress");
		a.senden("cv_read;5");
		a.warten("CVWERT;9");
		a.senden("getrmE;1;3");
		// No event for sensor 1/3 has come in this run yet, so its state reads 0.
		a.warten("RM;1;3;0");
		b.schliessen();
		warten(() -> main.libenutzer.getRowCount() == 1);
		a.schliessen();
		stumm.getOutputStream().write("stumm;127.0.0.1\nabmelden\n".getBytes());
		stumm.setSoTimeout(5000);
		while (stumm.getInputStream().read() >= 0); // the server closes a connection that logs out
		stumm.close();
	}

	@Test
	public void d_ereignisse() throws Exception {
		Client a = new Client(PORT, "anna");
		// Waiting for the echoed GO shows the client's line was handled before events are sent.
		a.senden("GO");
		a.warten("GO");
		// Each device event becomes one client line: lok as LOK, weiche as weiche2, s88 as RM,
		// stop as STOP, which also sets the button label.
		zentrale.ereignis("lok 3 5 0");
		a.warten("LOK;3;5;0");
		zentrale.ereignis("weiche 7 1");
		a.warten("weiche2;7;1");
		zentrale.ereignis("s88 1 3 1");
		a.warten("RM;1;3;1");
		zentrale.ereignis("stop");
		a.warten("STOP");
		warten(() -> main.btnGo.getText().equals("STOP"));
		a.schliessen();
	}

	/**
	 * Written by the recording port set in ohneZentrale, which clears it.
	 */
	static final ArrayList<byte[]> geschrieben = new ArrayList<>();

	/** Rules below run on a recording port, after the real one is closed. */
	static void ohneZentrale() throws Exception {
		// Only the first call closes the real link; the recording port installed after it was
		// never opened, so later calls skip this.
		if (main.serialPort.isOpened()) {
			mausklick(main.btnRedbox);
			warten(() -> !main.serialPort.isOpened());
			Thread.sleep(300);
		}
		main.serialPort = new SerialPort("test") {
			@Override
			public boolean writeBytes(byte[] b) {
				geschrieben.add(b);
				return true;
			}

			@Override
			public boolean writeString(String s) {
				geschrieben.add(s.getBytes());
				return true;
			}
		};
		// Clears queues, buffers and lock so each r_ test starts with nothing pending.
		geschrieben.clear();
		main.listesenden.clear();
		main.listesendenbyte.clear();
		main.listesendenstring.clear();
		main.listesendenabfrage.clear();
		main.systemempfangbyte.clear();
		main.systemempfang = "";
		main.bcomsperre = false;
	}

	@Test
	public void r_tabellenMeldenZeileUndArt() {
		ArrayList<String> ereignisse = new ArrayList<>();
		// Events logged as type:firstRow, with 1 for insert and -1 for delete; the same loco and
		// user steps as in mbsa, without turnouts.
		javax.swing.event.TableModelListener l = e -> ereignisse.add(e.getType() + ":" + e.getFirstRow());
		model loks = new model();
		modelbenutzer benutzer = new modelbenutzer();
		loks.addTableModelListener(l);
		benutzer.addTableModelListener(l);
		loks.addVehicle(new lokklasse("10", "28", "DCC", "A", "test"));
		loks.addVehicle(new lokklasse("3", "28", "DCC", "B", "test"));
		loks.removeVehicle("10");
		benutzer.addBenutzer("anna", 1, "127.0.0.1");
		benutzer.addBenutzer("bert", 2, "127.0.0.1");
		benutzer.removeBenutzer(1);
		assertEquals("[1:0, 1:0, -1:1, 1:0, 1:1, -1:0]", ereignisse.toString());
	}

	@Test
	public void r_cfgdumpAbschnitte() throws Exception {
		ohneZentrale();
		// The cfgdump text is evaluated only once *END* and ] close it, so bcomsperre stays set
		// after the first part.
		main.Senden_system_string("xcfgdump", "cfgdump", null);
		main.systemempfang = "[INFO]\rVERSION 2.0\rSERIAL 77\r[ACCFMT]\r2,MM\r3,DCC\r";
		system.auswerten_mc();
		assertTrue(main.bcomsperre);
		main.systemempfang += "[SYSTEM]\rs88MODULES 4\rSHORTTIME 50\r*END*\r]";
		system.auswerten_mc();
		assertFalse(main.bcomsperre);
		assertEquals("2.0", rbinfo.Version);
		assertEquals("77", rbinfo.Seriennummer);
		assertEquals("4", rbinfo.s88MODULES);
		assertEquals("50", rbinfo.SHORTTIME);
		assertEquals("Motorola", main.liweichen.getWeiche(9).getFormat());
		assertEquals("Motorola", main.liweichen.getWeiche(12).getFormat());
		assertEquals("DCC", main.liweichen.getWeiche(13).getFormat());
	}

	@Test
	public void r_xevtlokNachLiloksend() throws Exception {
		ohneZentrale();
		// A loco event split into three bytes and three bytes: after the second part, one entry
		// with step 7 and direction 1 is in liloksend, and Abfrage_mc empties that list.
		main.liloksend.clear();
		main.lilok.addVehicle(new lokklasse("3", "28", "DCC", "Testlok", "test"));
		main.Senden_system_byte(main.by.XEvtLok, main.by.XEvtLok, null, null);
		for (byte b : new byte[] { 7, 0, 3 }) main.systemempfangbyte.add(b);
		system.auswerten_mc();
		assertTrue(main.bcomsperre);
		for (byte b : new byte[] { (byte) 0x80, 7, (byte) 0x80 }) main.systemempfangbyte.add(b);
		system.auswerten_mc();
		assertFalse(main.bcomsperre);
		assertEquals(1, main.liloksend.size());
		assertEquals("7", main.liloksend.get(0).getFS());
		assertEquals("1", main.liloksend.get(0).getRichtung());
		main.Abfrage_mc();
		assertTrue(main.liloksend.isEmpty());
	}

	@Test
	public void r_sendelisteSperrtBisZurAntwort() throws Exception {
		ohneZentrale();
		// xTRKDUMP is written and holds the lock, so XPwrOn waits until the dump text ending in
		// *END* and ] completes it.
		main.Senden_system_string("xTRKDUMP", "TRKDUMP", null);
		main.Senden_system_byte(main.by.XPwrOn, main.by.XPwrOn, null, null);
		assertEquals(1, geschrieben.size());
		main.systemempfang = "3,4\r*END*\r]";
		system.auswerten_mc();
		assertEquals(2, geschrieben.size());
		assertArrayEquals(main.by.XPwrOn, geschrieben.get(1));
		assertEquals(1, main.listesenden.size());
		assertTrue(main.bcomsperre);
		// One byte answers XPwrOn, which empties the queue and releases the lock.
		main.systemempfangbyte.add((byte) 0);
		system.auswerten_mc();
		assertEquals(0, main.listesenden.size());
		assertFalse(main.bcomsperre);
	}
}
