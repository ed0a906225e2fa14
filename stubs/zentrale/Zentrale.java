/*
 * Runs socat in a loop to make a pseudo-terminal, and answers the commands read from socat's
 * output. After a start byte 0x78 or 0x58, an opcode of 0x80 or above takes the fixed argument
 * count from argumente and is answered by binaer; a lower opcode starts a text command, which runs
 * up to a carriage return and is answered by text with "]" appended. Lines on standard input, read
 * on their own thread, change s88 contacts, turnouts, locos or track power, and queue what changed
 * in event sets. The poll commands 0xc8 to 0xcb report these sets and clear them. Both threads
 * lock the instance around state changes. When socat's stream ends or fails, socat is destroyed
 * and started again after 100 ms.
 */
package zentrale;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (kein Nachbau) für die Digitalzentrale an der seriellen Schnittstelle, nur damit mbsa
 * und redbox ohne Gerät laufen. Geschrieben nach den Auswertern in mbsa/sys_mc.java,
 * mbsa/sys_ib.java, redbox/system.java und den Befehlen in beiden byteklasse-Dateien.
 *
 * socat legt ein Pseudoterminal an (Link, Vorgabe /dev/ttyUSB90, Rechte 0666); dieses Programm
 * bedient dessen andere Seite über die Standardein- und -ausgabe von socat. Auf der eigenen
 * Standardeingabe nimmt es Ereignisse an: "s88 modul kontakt 0|1", "weiche adresse 0|1",
 * "lok adresse fahrstufe richtung" und "stop" (Gleisspannung aus).
 *
 * Start: java -cp target/classes zentrale.Zentrale [/dev/ttyUSB90]
 */
public class Zentrale {
	static final int OK = 0, XBADPRM = 2, XPWOFF = 6;

	/** Eine Lok der Zentrale: Geschwindigkeit, Richtung und F0 bis F28. */
	static class Lok {
		int adresse, geschwindigkeit, richtung;
		boolean[] f = new boolean[29];
		String fahrstufen = "28", format = "DCC", name;
	}

	// eigene Einstellungen der Zentrale
	static final Map<String, String> konfig = new LinkedHashMap<>();
	static {
		konfig.put("VERSION", "1.4.7");
		konfig.put("HARDWARE", "1.0");
		konfig.put("MCU", "LPC2368");
		konfig.put("SERIAL", "12345");
		konfig.put("Y", "0");
		konfig.put("SR", "1");
		konfig.put("RC", "0");
		konfig.put("SO15", "1");
		konfig.put("LONGPAUSE", "0");
		konfig.put("NEGATIVESHORT", "0");
		konfig.put("DEFAULTDCC", "28");
		konfig.put("SHORTTIME", "100");
		konfig.put("s88MODULES", "2");
		konfig.put("MAGMINTIME", "10");
		konfig.put("MAGMAXTIME", "200");
	}

	boolean strom = false;
	boolean stromausEreignis = false;
	final TreeMap<Integer, Lok> loks = new TreeMap<>();
	final ArrayList<String> traktionen = new ArrayList<>();
	final TreeMap<Integer, Integer> weichen = new TreeMap<>(); // Adresse -> Farbe
	final TreeMap<Integer, String> weichenformat = new TreeMap<>(); // Gruppe von vier -> Format
	final int[][] s88 = new int[53][17];
	final TreeMap<Integer, Integer> cv = new TreeMap<>();
	final LinkedHashSet<Integer> lokEreignisse = new LinkedHashSet<>();
	final LinkedHashSet<Integer> weichenEreignisse = new LinkedHashSet<>();
	final LinkedHashSet<Integer> s88Ereignisse = new LinkedHashSet<>();

	public static void main(String[] args) throws Exception {
		String link = args.length > 0 ? args[0] : "/dev/ttyUSB90";
		Zentrale z = new Zentrale();
		new Thread(() -> z.ereignisseLesen(new BufferedReader(new InputStreamReader(System.in)))).start();
		Process[] socat = new Process[1];
		Runtime.getRuntime().addShutdownHook(new Thread(() -> socat[0].destroy()));
		while (true) {
			socat[0] = new ProcessBuilder("socat", "PTY,link=" + link + ",rawer,perm=0666", "STDIO")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			System.out.println("Zentrale bereit an " + link);
			try {
				z.bedienen(socat[0].getInputStream(), socat[0].getOutputStream());
			} catch (IOException e) {
				System.out.println("Verbindung getrennt: " + e.getMessage());
			}
			socat[0].destroy();
			socat[0].waitFor();
			Thread.sleep(100); // socat endet, wenn das Programm den Port schließt: neu anlegen
		}
	}

	/** Liest Befehle vom Port und schreibt jede Antwort mit einem write. */
	void bedienen(InputStream ein, OutputStream aus) throws IOException {
		int b;
		while ((b = ein.read()) >= 0) {
			if (b != 0x78 && b != 0x58) continue;
			int op = ein.read();
			if (op < 0) return;
			byte[] antwort;
			if (op >= 0x80) {
				byte[] arg = new byte[argumente(op)];
				for (int i = 0; i < arg.length; i++) {
					int a = ein.read();
					if (a < 0) return;
					arg[i] = (byte) a;
				}
				if (op != 0xc8) System.out.println("Befehl " + Integer.toHexString(op) + (arg.length >= 2 ? " Adresse " + ((arg[0] & 0xff) + ((arg[1] & 0x3f) << 8)) : ""));
				synchronized (this) {
					antwort = binaer(op, arg);
				}
			} else {
				StringBuilder text = new StringBuilder().append((char) op);
				int c;
				while ((c = ein.read()) >= 0 && c != '\r') text.append((char) c);
				System.out.println("Befehl x" + text);
				synchronized (this) {
					antwort = (text(text.toString()) + "]").getBytes("ISO-8859-1");
				}
			}
			aus.write(antwort);
			aus.flush();
		}
	}

	static int argumente(int op) {
		switch (op) {
		case 0x80: case 0x8a: return 4;
		case 0x88: case 0x89: return 3;
		case 0x90: case 0x94: case 0x84: case 0x8c: case 0x8d: case 0x8e: return 2;
		default: return 0;
		}
	}

	Lok lok(int adresse) {
		return loks.computeIfAbsent(adresse, a -> {
			Lok l = new Lok();
			l.adresse = a;
			l.name = "Lok" + a;
			return l;
		});
	}

	static int bits(boolean[] f, int von, int anzahl) {
		int w = 0;
		for (int i = 0; i < anzahl; i++) if (f[von + i]) w |= 1 << i;
		return w;
	}

	static void setzen(boolean[] f, int von, int anzahl, int w) {
		for (int i = 0; i < anzahl; i++) f[von + i] = (w & (1 << i)) != 0;
	}

	byte[] binaer(int op, byte[] a) {
		int adr = a.length >= 2 ? (a[0] & 0xff) + ((a[1] & 0x3f) << 8) : 0;
		switch (op) {
		case 0xa7: strom = true; return new byte[] { OK };
		case 0xa6: strom = false; return new byte[] { OK };
		case 0xa2: return new byte[] { (byte) (strom ? 0x08 : 0) };
		case 0x99: return new byte[] { OK };
		case 0xc8: {
			int ev = (lokEreignisse.isEmpty() ? 0 : 1) | (s88Ereignisse.isEmpty() ? 0 : 4)
					| (stromausEreignis ? 8 : 0) | (weichenEreignisse.isEmpty() ? 0 : 0x20);
			stromausEreignis = false;
			return new byte[] { (byte) ev };
		}
		case 0xc9: {
			byte[] r = new byte[lokEreignisse.size() * 5 + 1];
			int i = 0;
			for (int n : lokEreignisse) {
				Lok l = lok(n);
				r[i++] = (byte) Math.min(l.geschwindigkeit, 127);
				r[i++] = (byte) bits(l.f, 1, 8);
				r[i++] = (byte) (n & 0xff);
				r[i++] = (byte) (((n >> 8) & 0x3f) | (l.f[0] ? 0x40 : 0) | (l.richtung == 1 ? 0x80 : 0));
				r[i++] = (byte) l.geschwindigkeit;
			}
			r[i] = (byte) 0x80;
			lokEreignisse.clear();
			return r;
		}
		case 0xca: {
			byte[] r = new byte[weichenEreignisse.size() * 2 + 1];
			r[0] = (byte) weichenEreignisse.size();
			int i = 1;
			for (int w : weichenEreignisse) {
				r[i++] = (byte) (w & 0xff);
				r[i++] = (byte) (((w >> 8) & 0x07) | (weichen.getOrDefault(w, 0) == 1 ? 0x80 : 0));
			}
			weichenEreignisse.clear();
			return r;
		}
		case 0xcb: {
			byte[] r = new byte[s88Ereignisse.size() * 3 + 1];
			int i = 0;
			for (int m : s88Ereignisse) {
				int hoch = 0, tief = 0;
				for (int k = 1; k <= 8; k++) {
					if (s88[m][k] == 1) hoch |= 0x80 >> (k - 1);
					if (s88[m][k + 8] == 1) tief |= 0x80 >> (k - 1);
				}
				r[i++] = (byte) m;
				r[i++] = (byte) hoch;
				r[i++] = (byte) tief;
			}
			s88Ereignisse.clear();
			return r;
		}
		case 0x80: {
			Lok l = lok(adr);
			l.geschwindigkeit = a[2] & 0x7f;
			l.richtung = (a[3] & 0x20) != 0 ? 1 : 0;
			l.f[0] = (a[3] & 0x10) != 0;
			setzen(l.f, 1, 4, a[3]);
			return new byte[] { OK };
		}
		case 0x84: {
			Lok l = lok(adr);
			int flags = (l.richtung == 1 ? 0x20 : 0) | (l.f[0] ? 0x10 : 0) | bits(l.f, 1, 4);
			return new byte[] { OK, (byte) l.geschwindigkeit, (byte) flags, (byte) l.geschwindigkeit };
		}
		case 0x88: setzen(lok(adr).f, 1, 8, a[2]); return new byte[] { OK };
		case 0x89: setzen(lok(adr).f, 9, 8, a[2]); return new byte[] { OK };
		case 0x8a: setzen(lok(adr).f, 17, 8, a[2]); setzen(lok(adr).f, 25, 4, a[3]); return new byte[] { OK };
		case 0x8c: return new byte[] { OK, (byte) bits(lok(adr).f, 1, 8) };
		case 0x8d: return new byte[] { OK, (byte) bits(lok(adr).f, 9, 8) };
		case 0x8e: return new byte[] { OK, (byte) bits(lok(adr).f, 17, 8), (byte) bits(lok(adr).f, 25, 4) };
		case 0x90: {
			if (!strom) return new byte[] { XPWOFF };
			int w = (a[0] & 0xff) + ((a[1] & 0x07) << 8);
			if ((a[1] & 0x40) != 0) weichen.put(w, (a[1] & 0x80) != 0 ? 1 : 0);
			return new byte[] { OK };
		}
		case 0x94: {
			int w = (a[0] & 0xff) + ((a[1] & 0x0f) << 8);
			int sts = (weichenformat.getOrDefault((w - 1) / 4, "MM").equals("DCC") ? 1 : 0)
					| (weichen.getOrDefault(w, 0) == 1 ? 4 : 0);
			return new byte[] { OK, (byte) sts };
		}
		default: return new byte[] { XBADPRM };
		}
	}

	/** Antwort auf einen Textbefehl, Zeilen mit \r getrennt; "]" hängt bedienen an. */
	String text(String befehl) {
		befehl = befehl.replaceFirst("(?i)^(LC)(\\d)", "$1 $2"); // xLC<Adresse> ohne Leerzeichen
		String name = befehl.split(" ", 2)[0];
		String arg = befehl.contains(" ") ? befehl.substring(befehl.indexOf(' ') + 1).trim() : "";
		String[] werte = arg.split(",");
		StringBuilder r = new StringBuilder();
		switch (name.toUpperCase()) {
		case "V": return "MC Revision " + konfig.get("VERSION") + "\rSerNr. " + konfig.get("SERIAL") + "\r";
		case "Y": return konfig.get("Y") + "\r";
		case "SO15": return konfig.get("SO15") + "\r";
		case "SR": return "SR " + konfig.get("SR") + "\r";
		case "RC": return "RC " + konfig.get("RC") + "\r";
		case "SE":
			if (!arg.isEmpty()) konfig.put("s88MODULES", arg);
			return "SE " + konfig.get("s88MODULES") + "\r";
		case "MT":
			if (werte.length == 2) {
				konfig.put("MAGMINTIME", werte[0].trim());
				konfig.put("MAGMAXTIME", werte[1].trim());
			}
			return "MT " + konfig.get("MAGMINTIME") + " " + konfig.get("MAGMAXTIME") + "\r";
		case "CFGDUMP":
			r.append("[INFO]\r");
			for (String k : new String[] { "VERSION", "HARDWARE", "MCU", "SERIAL" }) r.append(k + " " + konfig.get(k) + "\r");
			r.append("[ACCFMT]\r");
			for (Map.Entry<Integer, String> e : weichenformat.entrySet()) r.append(e.getKey() + "," + e.getValue() + "\r");
			r.append("[SYSTEM]\r");
			for (String k : new String[] { "LONGPAUSE", "NEGATIVESHORT", "DEFAULTDCC", "SHORTTIME", "s88MODULES", "MAGMINTIME", "MAGMAXTIME" })
				r.append(k + " " + konfig.get(k) + "\r");
			return r.append("*END*\r").toString();
		case "LOCADD": {
			if (werte.length < 3) return "ERROR: Parameter\r";
			Lok l = lok(Integer.parseInt(werte[0].trim()));
			l.fahrstufen = werte[1].trim();
			l.format = werte[2].trim();
			l.name = werte.length > 3 ? werte[3].trim().replace("'", "") : "";
			return "Ok\r";
		}
		case "LOCCLEAR": loks.clear(); return "Ok\r";
		case "LOCDUMP":
			for (Lok l : loks.values()) r.append(l.adresse + "," + l.fahrstufen + "," + l.format + "," + l.name + "\r");
			return r.append("*END*\r").toString();
		case "TRKADD": traktionen.add(arg); return "Ok\r";
		case "TRKCLEAR": traktionen.clear(); return "Ok\r";
		case "TRKDUMP":
			for (String t : traktionen) r.append(t + "\r");
			return r.append("*END*\r").toString();
		case "LC": return lok(Integer.parseInt(arg)).format + "\r";
		case "PTWD": cv.put(Integer.parseInt(werte[0].trim()), Integer.parseInt(werte[1].trim())); return "Ok\r";
		case "PTWL": cv.put(-1, Integer.parseInt(arg)); return "Ok\r";
		case "PTRD": return cv.getOrDefault(Integer.parseInt(werte[0].trim()), 0) + " Ok\r";
		case "PTRL": return cv.getOrDefault(-1, 0) + " Ok\r";
		case "PD": return "Ok\r";
		case "L": {
			Lok l = lok(Integer.parseInt(werte[0].trim()));
			l.geschwindigkeit = Integer.parseInt(werte[1].trim());
			return "Ok\r";
		}
		case "LS": case "TPM": case "@@": return "Ok\r";
		default: return "ERROR: unbekannter Befehl " + name + "\r";
		}
	}

	/** Ereignisse von der Standardeingabe, je Zeile eins. */
	void ereignisseLesen(BufferedReader ein) {
		try {
			String zeile;
			while ((zeile = ein.readLine()) != null) {
				String[] t = zeile.trim().split("\\s+");
				try {
					synchronized (this) {
						if (t[0].equals("s88") && t.length == 4) {
							int m = Integer.parseInt(t[1]);
							s88[m][Integer.parseInt(t[2])] = Integer.parseInt(t[3]);
							s88Ereignisse.add(m);
						} else if (t[0].equals("weiche") && t.length == 3) {
							int w = Integer.parseInt(t[1]);
							weichen.put(w, Integer.parseInt(t[2]));
							weichenEreignisse.add(w);
						} else if (t[0].equals("lok") && t.length == 4) {
							Lok l = lok(Integer.parseInt(t[1]));
							l.geschwindigkeit = Integer.parseInt(t[2]);
							l.richtung = Integer.parseInt(t[3]);
							lokEreignisse.add(l.adresse);
						} else if (t[0].equals("stop")) {
							strom = false;
							stromausEreignis = true;
						} else if (!t[0].isEmpty()) {
							System.out.println("unbekannt: " + zeile);
							continue;
						}
					}
					System.out.println("Ereignis: " + zeile);
				} catch (RuntimeException e) {
					System.out.println("Fehler: " + zeile);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
