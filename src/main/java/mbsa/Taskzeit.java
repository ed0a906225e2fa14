/*
 * Sends a single byte command from mainstart.by.getxtrnt for lsb with color and last argument 0,
 * passing lsb and lage as string arguments; Taskdauer schedules it with lage equal to color.
 */
package mbsa;

import java.util.TimerTask;

public class Taskzeit extends TimerTask{ 
private Integer color ;
private Integer lsb;
private Integer lage;

public Taskzeit(Integer xcol,Integer xlsb,Integer xlage)
	{
	color = xcol;
	lsb = xlsb;
	lage = xlage;
	} 
@Override 
public void run()
	{ 
	mainstart.Senden_system_byte(mainstart.by.getxtrnt(lsb, color, 0),mainstart.by.XTrnt,new String[]{lsb.toString(),lage.toString(),"0"});
	}
	
	}
