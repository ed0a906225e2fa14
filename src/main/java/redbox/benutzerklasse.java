package redbox;

import java.text.SimpleDateFormat;
import java.util.Date;

public class benutzerklasse {
	// Attribute
	public String Name;
	public String Angemeldet;
	public String IP;

	public int ID;
	// Momentane Systemzeit
	private SimpleDateFormat sdf;

	public benutzerklasse(String name, int id) {
		/** Name ID setzen */
		Name = name;
		ID = id;
		/** Angemeldet zeit */
		sdf = new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(new Date());
		Angemeldet = time;
	}

	/**
	 * Benutzer auslesen
	 */
	public String getName() {
		return Name;
	}

	/**
	 * Benutzer setzen
	 */
	public void setName(String aValue) {
		Name = aValue;
	}

	/**
	 * Benutzer ID auslesen
	 */
	public int getID() {
		return ID;
	}

	/**
	 * ID setzen
	 */
	public void setID(int aValue) {
		ID = aValue;
	}

	/**
	 * Angemeldet auslesen
	 */
	public String getAngemeldet() {
		return Angemeldet;
	}

	/**
	 * Angemeldet setzen
	 */
	public void setAngemeldet(String aValue) {
		Angemeldet = aValue;
	}

	/**
	 * IP auslesen
	 */
	public String getIP() {
		return IP;
	}

	/**
	 * IP setzen
	 */
	public void setIP(String aValue) {
		IP = aValue;
	}
}
