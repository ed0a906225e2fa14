/*
 * Switches one locomotive function off after a delay, meant to run on its own thread: it sleeps
 * zeit milliseconds, sets the function to "0", sends the text messages LOKF with the function's
 * new state, image and duration and LOKFX, then sends byte commands built by mainstart.by, chosen
 * by the function number, and logs the event.
 */
package mbsa;

public class TaskFAus implements Runnable {
private Integer  funktion;
private Integer  zeit;
private lokklasse lok;


	public TaskFAus(lokklasse xlok,Integer xfunktion,Integer xzeit)
		{
		lok = xlok;
		funktion = xfunktion;
		zeit = xzeit;
		}
	

	@Override
	public void run() {
		try {
			// An interrupted sleep prints the trace and goes on, so the function is switched off
			// early.
			Thread.sleep(zeit);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		lok.setFunktion(funktion, "0");
		mainstart.Senden("LOKF;" + lok.getAdresse() + ";" + funktion + ";" + lok.getFunktion(funktion) + ";" + lok.getFunktionsbild(funktion) + ";" + lok.getFunktionsdauer(funktion));
        mainstart.Senden("LOKFX;" + lok.getAdresse());		        
        // These tests are not an else chain: function 0 sends XLok, XFunc and XFuncX; function 5
        // sends XFunc and XFuncX; function 12 sends only XFuncX; function 20 sends only XFunc34.
        if(funktion < 1)
            {
        	mainstart.Senden_system_byte(mainstart.by.get_XLok(lok),mainstart.by.XLok,new String[]{ "lok", lok.getAdresse(), funktion.toString()});
            }
        if(funktion < 9)
            {
        	mainstart.Senden_system_byte(mainstart.by.get_XFunc(lok),mainstart.by.XFunc,new String[]{ lok.getAdresse()});
            }
        if(funktion < 17)
            {
        	mainstart.Senden_system_byte(mainstart.by.get_XFuncX(lok),mainstart.by.XFuncX,new String[]{ lok.getAdresse()});
            }
        else
            {
        	mainstart.Senden_system_byte(mainstart.by.get_XFunc34(lok),mainstart.by.XFunc34,new String[]{ lok.getAdresse()});
            }
        
        
		mainstart.appendEvent(lok.getAdresse() + " " + funktion + " aus...");
		
	}

	
}
