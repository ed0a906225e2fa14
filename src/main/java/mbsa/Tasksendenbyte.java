/*
 * Calls mainstart.comentsperren and then sends a prepared byte command, with its companion bytes
 * and string arguments, through mainstart.Senden_system_byte when its timer fires.
 */
package mbsa;

import java.util.TimerTask;

public class Tasksendenbyte extends TimerTask{ 

	private byte[] ausgabe;
	private byte auswertebyte[];
	private String Abfrage[];
	
public Tasksendenbyte(byte[] xausgabe,byte[] xauswertebyte,String[] xabfrage)
	{
	ausgabe = xausgabe;
	auswertebyte = xauswertebyte;
	Abfrage = xabfrage;
	
	} 
@Override 
public void run() 
	{ 
	mainstart.comentsperren("Tasksenden");
	
	mainstart.Senden_system_byte(ausgabe, auswertebyte, Abfrage);
	}
	
	}
