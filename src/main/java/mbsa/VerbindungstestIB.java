/*
 * Checks the connection on each timer run: while btnGo shows "???" it calls
 * mainstart.Systemverbinden, otherwise it sets the connect button's label and sends a "server;"
 * status message.
 */
package mbsa;

import java.util.TimerTask;

public class VerbindungstestIB extends TimerTask{ 
	
public VerbindungstestIB()
	{
	} 
@Override 
public void run()
	{
	String wert = mainstart.btnGo.getText();
	if (wert.equals("???"))
		{
		mainstart.Systemverbinden();
	} 
	else 
		{
	mainstart.btnDigitalsystemVerbinden.setText("Intellibox verbunden...");
	mainstart.Senden("server;Intellibox verbunden...");
		}
	
	}
	
	}
