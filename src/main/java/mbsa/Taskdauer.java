/*
 * Sends a turnout-style byte command for lsb in the direction given by color, then schedules a
 * Taskzeit on a new Timer to send the matching command with its last argument 0 after dauer
 * milliseconds. For example, color 0 and dauer 500 send (lsb, 1, 1) now and (lsb, 1, 0) 500 ms
 * later.
 */
package mbsa;

import java.util.TimerTask;

public class Taskdauer extends TimerTask{ 
private Integer color ;
private Integer lsb;
private Integer lage;
private Integer dauer;

public Taskdauer(Integer xcol,Integer xlsb,Integer xlage,Integer xdauer)
	{
	color = xcol;
	lsb = xlsb;
	lage = xlage;
	dauer = xdauer;
	} 
@Override 
public void run() 
	{ 
	
	// Each run flips color and lage, so repeated runs of the same task alternate the two
	// directions; values other than 0 and 1 send nothing.
	if (color == 0)
	{
	mainstart.Senden_system_byte(mainstart.by.getxtrnt(lsb, 1, 1),mainstart.by.XTrnt,new String[]{lsb.toString(),"1","1"});
	color = 1;
	lage = 1;
	java.util.Timer timer = new java.util.Timer(); 
	timer.schedule(new Taskzeit(color,lsb,lage), dauer); // Abschalten des Systems 
	} 
	else if (color == 1)
		{
		mainstart.Senden_system_byte(mainstart.by.getxtrnt(lsb, 0, 1),mainstart.by.XTrnt,new String[]{lsb.toString(),"0","1"});
		color = 0;
		lage = 0;
		java.util.Timer timer = new java.util.Timer(); 
		timer.schedule(new Taskzeit(color,lsb,lage), dauer); // Abschalten des Systems 
		}
	}
	
	}
