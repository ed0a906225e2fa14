package redbox;

public class TaskFAus implements Runnable {
	private Integer funktion;
	private Integer zeit;
	private lokklasse lo2;

	public TaskFAus(lokklasse xlo2, Integer xfunktion, Integer xzeit) {
		lo2 = xlo2;
		funktion = xfunktion;
		zeit = xzeit;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(zeit);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lo2.setFunktion(funktion, "0");
		// Senden an die Benutzer
		main.Senden("LOKF;" + lo2.getAdresse() + ";" + funktion + ";" + lo2.getFunktion(funktion) + ";"
				+ lo2.getFunktionsbild(funktion) + ";" + lo2.getFunktionsdauer(funktion));
		main.Senden("LOKFX;" + lo2.getAdresse());
		if (funktion < 1) {
			main.Senden_system_byte(main.by.get_XLok(lo2), main.by.XLok,
					new String[] { "lok", lo2.getAdresse(), funktion.toString() }, "XLok Task Faus");
		}
		if (funktion < 9) {
			main.Senden_system_byte(main.by.get_XFunc(lo2), main.by.XFunc, new String[] { lo2.getAdresse() },
					"XFunc Task Faus");
		}

		if (funktion < 17) {
			main.Senden_system_byte(main.by.get_XFuncX(lo2), main.by.XFuncX, new String[] { lo2.getAdresse() },
					"XFuncX Task Faus");
		} else {
			main.Senden_system_byte(main.by.get_XFunc34(lo2), main.by.XFunc34, new String[] { lo2.getAdresse() },
					"XFunc34 Task Faus");
		}
		main.appendEvent(lo2.getAdresse() + " " + funktion + " aus...");
	}
}
