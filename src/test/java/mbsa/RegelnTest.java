/*
 * Checks mbsa's static parts without a device. Before each test, mainstart.serialPort becomes a
 * SerialPort subclass that records each write in geschrieben. For byte writes it also records in
 * erwartet the reply mainstart.systemabfragebyte expects at that moment. vorbereiten also empties
 * the send lists and receive buffers and clears bcomsperre, which stays set while a written
 * command awaits its reply. Each test then puts reply bytes into systemempfangbyte or text into
 * systemempfang and calls sys_mc.auswerten_mc or sys_ib.auswerten_ib itself.
 */
package mbsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import javax.swing.JCheckBox;

import org.junit.Before;
import org.junit.Test;

import jssc.SerialPort;

/** The rules mbsa's jobs rest on: encodings, the loco table, the send queue, replies in parts. */
public class RegelnTest {
	/**
	 * Static because the anonymous port writes into it; vorbereiten clears it.
	 */
	static final ArrayList<byte[]> geschrieben = new ArrayList<>();
	static final ArrayList<byte[]> erwartet = new ArrayList<>(); // the reply expected while a command goes out
	final byteklasse by = mainstart.by;

	@Before
	public void vorbereiten() {
		// Created and checked only when no GUI has created cblog, so the code that reads it finds
		// one.
		if (mainstart.cblog == null) {
			mainstart.cblog = new JCheckBox();
			mainstart.cblog.setSelected(true);
		}
		mainstart.sys = "MC";
		// The port is never opened. writeString adds nothing to erwartet, so the two lists line up
		// only for byte commands.
		mainstart.serialPort = new SerialPort("test") {
			@Override
			public boolean writeBytes(byte[] b) {
				geschrieben.add(b);
				erwartet.add(mainstart.systemabfragebyte);
				return true;
			}

			@Override
			public boolean writeString(String s) {
				geschrieben.add(s.getBytes());
				return true;
			}
		};
		geschrieben.clear();
		erwartet.clear();
		mainstart.listesenden.clear();
		mainstart.listesendenbyte.clear();
		mainstart.listesendenstring.clear();
		mainstart.listesendenabfrage.clear();
		mainstart.systemempfangbyte.clear();
		mainstart.systemempfang = "";
		mainstart.bcomsperre = false;
		mainstart.langeabfrage = false;
	}

	/**
	 * Builds a DCC loco named "L" plus the address, with mode as its step mode and fs as its
	 * current step.
	 */
	static lokklasse lok(String adresse, String mode, String fs) {
		lokklasse l = new lokklasse(adresse, mode, "DCC", "L" + adresse, "test");
		l.setFS(fs);
		return l;
	}

	@Test
	public void fahrstufenJeModus() {
		// Index 4 depends on both mode and step: step 24 gives 110 in mode 27a but 109 in mode 28,
		// and an unknown mode such as 999 gives 0.
		assertEquals(127, by.get_XLok(lok("3", "14", "14"))[4]);
		assertEquals(110, by.get_XLok(lok("3", "27a", "24"))[4]);
		assertEquals(109, by.get_XLok(lok("3", "28", "24"))[4]);
		assertEquals(11, by.get_XLok(lok("3", "126", "10"))[4]);
		assertEquals(0, by.get_XLok(lok("3", "999", "10"))[4]);
	}

	@Test
	public void adressenUndFunktionsbytes() {
		lokklasse l = lok("3000", "28", "0");
		l.setRichtung("1");
		l.setFunktion(0, "1");
		l.setFunktion(1, "1");
		l.setFunktion(8, "1");
		// The expected arrays fix each encoder's exact output for address 3000, direction 1 and
		// functions 0, 1 and 8 on, so any change to the layout fails here.
		assertArrayEquals(new byte[] { 0x78, (byte) 0x80, (byte) 184, 11, 0, (byte) 0xf1 }, by.get_XLok(l));
		assertArrayEquals(new byte[] { 0x78, (byte) 0x88, (byte) 184, 11, (byte) 0x81 }, by.get_XFunc(l));
		assertArrayEquals(new byte[] { 0x78, (byte) 0x90, (byte) 188, (byte) 0xc2 }, by.getxtrnt(700, 1, 1));
		assertArrayEquals(new byte[] { 0x78, (byte) 0x94, (byte) 0xfc, 7 }, by.getxtrntsts(2044));
	}

	@Test
	public void lokTabelleSortiertUndAktualisiert() {
		// Rows are kept in numeric address order: 10, added first, still ends up last, after 3 and
		// 7, where a text sort would put it first.
		model m = new model();
		m.addVehicle(lok("10", "28", "0"));
		m.addVehicle(lok("3", "28", "0"));
		m.addVehicle(lok("7", "28", "0"));
		assertEquals("3", m.getlokAt(0).getAdresse());
		assertEquals("10", m.getlokAt(2).getAdresse());
		// Adding address 7 again replaces its data but keeps 3 rows and the TRK value 7,10 set
		// before.
		m.setTRK(m.getlok("7"), "7,10");
		m.addVehicle(new lokklasse("7", "14", "MM", "Neu", "anna"));
		assertEquals(3, m.getRowCount());
		assertEquals("NL;7;MM;14;Neu;7,10", m.elemsenden(1));
		assertNull(m.getlok("8"));
	}

	@Test
	public void sendelisteSperrtBisZurAntwort() {
		// The first command is written and sets bcomsperre; the second waits in the list until
		// comentsperren releases the lock and writes it.
		mainstart.Senden_system_byte(by.XPwrOn, by.XPwrOn, null);
		mainstart.Senden_system_byte(by.XPwrOff, by.XPwrOff, null);
		assertEquals(1, geschrieben.size());
		assertTrue(mainstart.bcomsperre);
		mainstart.comentsperren("test");
		assertEquals(2, geschrieben.size());
		assertArrayEquals(by.XPwrOff, geschrieben.get(1));
		// Each command's expected reply is already in systemabfragebyte when it is written.
		assertSame(by.XPwrOn, erwartet.get(0));
		assertSame(by.XPwrOff, erwartet.get(1));
		mainstart.comentsperren("test");
		assertFalse(mainstart.bcomsperre);
		assertEquals(0, mainstart.listesenden.size());
		// Without a port, sending must not set bcomsperre, so nothing waits for a reply that
		// cannot come.
		mainstart.serialPort = null; // no port opened yet
		mainstart.Senden_system_byte(by.XPwrOn, by.XPwrOn, null);
		assertFalse(mainstart.bcomsperre);
	}

	@Test
	public void sensorenInTeilenUndFehlerantwortJeSystem() {
		// Row 2 of s88 is set to "0" so the "1" asserted below can only come from the reply.
		java.util.Arrays.fill(mainstart.s88[2], "0");
		for (String system : new String[] { "MC", "IB" }) {
			mainstart.sys = system;
			// The same sequence runs for both systems, each with its own reader.
			Runnable auswerten = system.equals("MC") ? sys_mc::auswerten_mc : sys_ib::auswerten_ib;
			mainstart.Senden_system_byte(by.XEvtSen, by.XEvtSen, null);
			// Three bytes are only part of the sensor reply, so the lock stays; the fourth
			// completes it and sets s88[2][1] to "1".
			for (byte b : new byte[] { 2, (byte) 0x80, 0 }) mainstart.systemempfangbyte.add(b);
			auswerten.run();
			assertTrue(mainstart.bcomsperre);
			mainstart.systemempfangbyte.add((byte) 0);
			auswerten.run();
			assertFalse(mainstart.bcomsperre);
			assertEquals("1", mainstart.s88[2][1]);
			mainstart.s88[2][1] = "0";
			// Two commands are queued; XBADPRM answers the loco status query, which is dropped,
			// while XSensOff stays queued until OK answers it.
			mainstart.Senden_system_byte(by.getXLokSts(lok("3", "28", "0")), by.XLokSts, new String[] { "3" });
			mainstart.Senden_system_byte(by.XSensOff, by.XSensOff, null);
			mainstart.systemempfangbyte.add(by.XBADPRM);
			auswerten.run();
			assertEquals(1, mainstart.listesenden.size()); // XSensOff still waits for its reply
			mainstart.systemempfangbyte.add(by.OK);
			auswerten.run();
			assertFalse(mainstart.bcomsperre);
		}
	}

	@Test
	public void tabellenMeldenZeileUndArt() {
		ArrayList<String> ereignisse = new ArrayList<>();
		// Each event is logged as type:firstRow, where TableModelEvent uses 1 for insert and -1
		// for delete. Loco 10 inserts at 0, loco 3 also at 0 as it sorts first, and removing 10
		// deletes row 1.
		javax.swing.event.TableModelListener l = e -> ereignisse.add(e.getType() + ":" + e.getFirstRow());
		model loks = new model();
		modelbenutzer benutzer = new modelbenutzer();
		modelweichen weichen = new modelweichen();
		loks.addTableModelListener(l);
		benutzer.addTableModelListener(l);
		weichen.addTableModelListener(l);
		loks.addVehicle(lok("10", "28", "0"));
		loks.addVehicle(lok("3", "28", "0"));
		loks.removeVehicle("10");
		benutzer.addBenutzer("anna", 1, "127.0.0.1");
		benutzer.addBenutzer("bert", 2, "127.0.0.1");
		benutzer.removeBenutzer(1);
		weichen.addWeiche(new weichenklasse("1", "0", "???"));
		assertEquals("[1:0, 1:0, -1:1, 1:0, 1:1, -1:0, 1:0]", ereignisse.toString());
	}

	@Test
	public void zahlenfeldNimmtZiffernImBereich() throws Exception {
		// For range 100 to 1000, typing 2, 0, 0 is accepted one digit at a time although 2 and 20
		// are below 100; the non-digit x is refused.
		integer_document kurzschluss = new integer_document(100, 1000), module = new integer_document(0, 52);
		for (String ziffer : new String[] { "2", "0", "0" }) kurzschluss.insertString(kurzschluss.getLength(), ziffer, null);
		assertEquals("200", kurzschluss.getText(0, kurzschluss.getLength()));
		module.insertString(0, "x", null);
		assertEquals(0, module.getLength());
	}

	@Test
	public void antwortenInTeilen() throws Exception {
		mainstart.lilok.addVehicle(lok("3000", "28", "0"));
		mainstart.Senden_system_byte(by.XEvtLok, by.XEvtLok, null);
		// The loco event record is split after four bytes. Nothing changes until the rest arrives;
		// then loco 3000 has step 20 and direction 1.
		byte[] satz = { 20, 0, (byte) 184, (byte) (11 | 0x80), 20, (byte) 0x80 };
		for (int i = 0; i < 4; i++) mainstart.systemempfangbyte.add(satz[i]);
		sys_mc.auswerten_mc();
		assertTrue(mainstart.bcomsperre);
		assertEquals("0", mainstart.lilok.getlok("3000").getFS());
		for (int i = 4; i < satz.length; i++) mainstart.systemempfangbyte.add(satz[i]);
		sys_mc.auswerten_mc();
		assertFalse(mainstart.bcomsperre);
		assertEquals("20", mainstart.lilok.getlok("3000").getFS());
		assertEquals("1", mainstart.lilok.getlok("3000").getRichtung());

		while (mainstart.liweichen.getSize() < 9) mainstart.liweichen.addWeiche(new weichenklasse("" + (mainstart.liweichen.getSize() + 1), "0", "???"));
		mainstart.Senden_system_byte(by.getxtrntsts(9), by.XTrntSts, new String[] { "9" });
		// The turnout reply comes one byte at a time; the second byte, 5, completes it and sets
		// format DCC and colour 1.
		mainstart.systemempfangbyte.add((byte) 0);
		sys_mc.auswerten_mc();
		assertTrue(mainstart.bcomsperre);
		mainstart.systemempfangbyte.add((byte) 5);
		sys_mc.auswerten_mc();
		assertFalse(mainstart.bcomsperre);
		assertEquals("DCC", mainstart.liweichen.getWeiche(9).getFormat());
		assertEquals("1", mainstart.liweichen.getWeiche(9).getColor());

		// A text reply to xLOCDUMP adds nothing for a single line; loco 4000 appears only after
		// *END* and ] close the dump.
		mainstart.Senden_system_string("xLOCDUMP", "LOCDUMP", null);
		mainstart.systemempfang = "4000,28,DCC,Teil\r";
		sys_mc.auswerten_mc();
		assertNull(mainstart.lilok.getlok("4000"));
		mainstart.systemempfang += "*END*\r]";
		sys_mc.auswerten_mc();
		assertEquals("Teil", mainstart.lilok.getlok("4000").getName());
	}
}
