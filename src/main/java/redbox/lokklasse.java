/*
 * Holds one locomotive's state as strings: address, speed-step mode, format, name, owner, current
 * speed step, direction and consist. For function numbers 0 to 28 it also holds the state, icon
 * and duration of each function. Getters and setters pass values through without checks.
 * elemsenden builds the NL line that announces the loco to clients.
 */
package redbox;

/**
 * Eine Lok: Adresse, Fahrstufenmodus, Format, Name und Besitzer, dazu die aktuelle Fahrstufe, die
 * Richtung und 29 Funktionen (F0 bis F28) mit Bild und Schaltdauer.
 */
public class lokklasse {
	public String adresse;
	public String format;
	public String fahrstufenmode;
	public String name;
	/**
	 * Function states, indexed by function number, each starting as "0". An index outside 0..28
	 * makes the accessors below throw ArrayIndexOutOfBoundsException.
	 */
	public String[] f = new String[29];
	private String besitzer;
	private String fs = "0";
	private String richtung = "0";
	/**
	 * "?" means no consist. The Redbox server's Lokinit compares against this value, and trkdelete
	 * writes it back.
	 */
	private String traktion = "?";
	private String[] funktionsbild = new String[29];
	private String[] funktionsdauer = new String[29];

	public lokklasse(String adresse, String fahrstufenmode, String format, String name, String besitzer) {
		this.adresse = adresse;
		this.fahrstufenmode = fahrstufenmode;
		this.format = format;
		this.name = name;
		this.besitzer = besitzer;
		for (int i = 0; i < 29; i++) {
			f[i] = "0";
			funktionsbild[i] = "0";
			funktionsdauer[i] = "0";
		}
	}

	public String getAdresse() {
		return adresse;
	}

	public void setAdresse(String aValue) {
		adresse = aValue;
	}

	/**
	 * Parses the trimmed address, so " 3 " gives 3. A non-numeric address throws
	 * NumberFormatException.
	 */
	public Integer getAdresseint() {
		return Integer.parseInt(adresse.trim());
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String aValue) {
		format = aValue;
	}

	public String getFahrstufenmode() {
		return fahrstufenmode;
	}

	public void setFahrstufenmode(String aValue) {
		fahrstufenmode = aValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String aValue) {
		name = aValue;
	}

	public String getBesitzer() {
		return besitzer;
	}

	public void setBesitzer(String aValue) {
		besitzer = aValue;
	}

	public String getFS() {
		return fs;
	}

	public void setFS(String aValue) {
		fs = aValue;
	}

	public String getRichtung() {
		return richtung;
	}

	public void setRichtung(String aValue) {
		richtung = aValue;
	}

	public String getTraktion() {
		return traktion;
	}

	public void setTraktion(String aValue) {
		traktion = aValue;
	}

	public String getFunktion(Integer nr) {
		return f[nr];
	}

	/**
	 * Same index range as getFunktion. A state that is not an integer string throws
	 * NumberFormatException.
	 */
	public Integer getFunktionINT(Integer nr) {
		return Integer.parseInt(f[nr]);
	}

	public void setFunktion(Integer nr, String aValue) {
		f[nr] = aValue;
	}

	public String getFunktionsbild(Integer nr) {
		return funktionsbild[nr];
	}

	public void setFunktionsbild(Integer nr, String aValue) {
		funktionsbild[nr] = aValue;
	}

	public String getFunktionsdauer(Integer nr) {
		return funktionsdauer[nr];
	}

	public void setFunktionsdauer(Integer nr, String aValue) {
		funktionsdauer[nr] = aValue;
	}

	/**
	 * The order is address, format, mode, name, consist, which is not the constructor's order. For
	 * example, address 3, format F, mode 28, name Br and no consist give NL;3;F;28;Br;?.
	 */
	public String elemsenden() {
		return "NL;" + adresse + ";" + format + ";" + fahrstufenmode + ";" + name + ";" + traktion;
	}
}
