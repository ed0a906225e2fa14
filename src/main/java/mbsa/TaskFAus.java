package mbsa;

public class TaskFAus implements Runnable {
private Integer  funktion;
private Integer  zeit;
private lokklasse lo2;


	public TaskFAus(lokklasse xlo2,Integer xfunktion,Integer xzeit)
		{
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
		mainstart.Senden("LOKF;" + lo2.getAdresse() + ";" + funktion + ";" + lo2.getFunktion(funktion) + ";" + lo2.getFunktionsbild(funktion) + ";" + lo2.getFunktionsdauer(funktion));
        mainstart.Senden("LOKFX;" + lo2.getAdresse());		        
        if(funktion < 1)
            {
        	mainstart.Senden_system_byte(mainstart.by.get_XLok(lo2),mainstart.by.XLok,new String[]{ "lok", lo2.getAdresse(), funktion.toString()});
            }
        if(funktion < 9)
            {
        	mainstart.Senden_system_byte(mainstart.by.get_XFunc(lo2),mainstart.by.XFunc,new String[]{ lo2.getAdresse()});
            }
        if(funktion < 17)
            {
        	mainstart.Senden_system_byte(mainstart.by.get_XFuncX(lo2),mainstart.by.XFuncX,new String[]{ lo2.getAdresse()});
            }
        else
            {
        	mainstart.Senden_system_byte(mainstart.by.get_XFunc34(lo2),mainstart.by.XFunc34,new String[]{ lo2.getAdresse()});
            }
        
        
		mainstart.appendEvent(lo2.getAdresse() + " " + funktion + " aus...");
		
	}

	
}
