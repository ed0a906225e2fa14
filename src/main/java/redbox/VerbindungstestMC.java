/*
 * Timer task: while the GO button shows "???" it reconnects the central unit, and otherwise it
 * tells all clients that the Redbox is connected.
 */
package redbox;

import java.util.TimerTask;

public class VerbindungstestMC extends TimerTask{ 
	
public VerbindungstestMC()
	{
	} 
@Override 
public void run()
	{
	String wert = main.btnGo.getText();
	if (wert.equals("???"))
		{
		main.Systemverbinden(true);
	} 
	else 
		{
	main.btnRedbox.setText("Redbox verbunden...");
	main.Senden("server;Redbox verbunden...");
		}
	
	}
	
	}
