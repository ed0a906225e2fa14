/*
 * TimerTask that, when it fires, calls main.comentsperren and then sends the stored output bytes,
 * evaluation bytes and query array through main.Senden_system_byte.
 */
package redbox;

import java.util.TimerTask;

public class Tasksendenbyte extends TimerTask {
	private byte[] ausgabe;
	private byte[] auswertebyte;
	private String[] abfrage;

	public Tasksendenbyte(byte[] xausgabe, byte[] xauswertebyte, String[] xabfrage) {
		ausgabe = xausgabe;
		auswertebyte = xauswertebyte;
		abfrage = xabfrage;

	}

	@Override
	public void run() {
		main.comentsperren("Tasksenden");
		main.Senden_system_byte(ausgabe, auswertebyte, abfrage, "Tasksendenbyte");
	}
}
