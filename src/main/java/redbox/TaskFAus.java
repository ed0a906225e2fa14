/*
 * Runnable that waits zeit milliseconds and then sets one function of a lok object to "0". It
 * sends the new state through main.Senden and then sends byte commands chosen by the function
 * number.
 */
package redbox;

public class TaskFAus implements Runnable {
	private Integer funktion;
	private Integer zeit;
	private lokklasse lok;

	public TaskFAus(lokklasse xlok, Integer xfunktion, Integer xzeit) {
		lok = xlok;
		funktion = xfunktion;
		zeit = xzeit;
	}

	@Override
	public void run() {
		try {
			// An interruption is only printed, so the function is still switched off, just without
			// the full wait.
			Thread.sleep(zeit);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The state is set before the messages are built, so they carry the value after the
		// change.
		lok.setFunktion(funktion, "0");
		// Senden an die Benutzer
		main.Senden("LOKF;" + lok.getAdresse() + ";" + funktion + ";" + lok.getFunktion(funktion) + ";"
				+ lok.getFunktionsbild(funktion) + ";" + lok.getFunktionsdauer(funktion));
		main.Senden("LOKFX;" + lok.getAdresse());
		// These checks do not exclude each other: function 0 sends XLok, XFunc and XFuncX; 5 sends
		// XFunc and XFuncX; 12 sends only XFuncX; 17 or more sends only XFunc34.
		if (funktion < 1) {
			main.Senden_system_byte(main.by.get_XLok(lok), main.by.XLok,
					new String[] { "lok", lok.getAdresse(), funktion.toString() }, "XLok Task Faus");
		}
		if (funktion < 9) {
			main.Senden_system_byte(main.by.get_XFunc(lok), main.by.XFunc, new String[] { lok.getAdresse() },
					"XFunc Task Faus");
		}

		if (funktion < 17) {
			main.Senden_system_byte(main.by.get_XFuncX(lok), main.by.XFuncX, new String[] { lok.getAdresse() },
					"XFuncX Task Faus");
		} else {
			main.Senden_system_byte(main.by.get_XFunc34(lok), main.by.XFunc34, new String[] { lok.getAdresse() },
					"XFunc34 Task Faus");
		}
		main.appendEvent(lok.getAdresse() + " " + funktion + " aus...");
	}
}
