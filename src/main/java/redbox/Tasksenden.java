/*
 * TimerTask that passes a stored output string, evaluation string and query array to
 * main.Senden_system_string when the timer fires.
 */
package redbox;

import java.util.TimerTask;

public class Tasksenden extends TimerTask {
	private String Senden;
	private String Auswertestring;
	private String[] Abfrage;
	private Boolean langeabfragebeenden;

	public Tasksenden(String ausgabe, String auswertestring, String[] abfrage, Boolean abfragebeenden) {
		Senden = ausgabe;
		Auswertestring = auswertestring;
		Abfrage = abfrage;
		langeabfragebeenden = abfragebeenden;
	}

	@Override
	public void run() {
		// Only when the flag is true are main.langeabfrage cleared and comentsperren called, and
		// both happen before sending.
		if (langeabfragebeenden == true) {
			main.langeabfrage = false;
			main.comentsperren("Tasksenden");
		}
		main.appendEvent("Tasksenden aktiv");
		main.Senden_system_string(Senden, Auswertestring, Abfrage);
	}
}
