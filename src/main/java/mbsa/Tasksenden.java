/*
 * Sends a text command through mainstart.Senden_system_string when its timer fires, first clearing
 * mainstart.langeabfrage and calling comentsperren when asked to.
 */
package mbsa;

import java.util.TimerTask;

public class Tasksenden extends TimerTask{ 
	private String Senden; 
	private String Auswertestring;
	private String Abfrage[];
	private Boolean langeabfragebeenden;
	
public Tasksenden(String ausgabe,String auswertestring,String[] abfrage,Boolean abfragebeenden)
	{
	Senden = ausgabe;
	Auswertestring = auswertestring;
	Abfrage = abfrage;
	langeabfragebeenden=abfragebeenden;
	} 
@Override 
public void run() 
	{
	// The flag is unboxed, so a null Boolean throws here before anything is sent.
	if (langeabfragebeenden)
		{
		mainstart.langeabfrage =false;
		mainstart.comentsperren("Tasksenden");
		}
	mainstart.appendEvent("Tasksenden aktiv");
	
	mainstart.Senden_system_string(Senden, Auswertestring, Abfrage);
	}
	
	}
