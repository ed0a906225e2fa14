/*
 * Runs the serial link to a command station. verbinden_mc either closes an open port or opens the
 * selected one, starts two polling timers and queues the start-up queries, while auswerten_mc
 * sends each reply to a byte parser or a string parser. Everything they use is static state
 * inherited from mainstart: the port, the send list listesenden, the pending query key
 * (systemabfragebyte or systemabfragestring) with its extra arguments erweiterteabfrage, the
 * received data and the langeabfrage flag. Each finished reply ends in a call to comentsperren
 * with a tag, and the parsers forward results as text messages through Senden.
 */
package mbsa;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * Holds only static methods; extending mainstart gives them direct access to its shared static
 * fields and helpers.
 */
public class sys_mc extends mainstart{
	private static final long serialVersionUID = 1L;

	//Verbindung über SeriellenPort
	static void verbinden_mc()
	{
		String cp = (String)cbComport.getSelectedItem();
		appendEvent(cp+ " Verbindung herstellen");
		// Works as a toggle: if a port is already open it is closed, the button goes back to gray,
		// the server is told, and the method returns. If closing throws, the error is logged and
		// the code falls through to open a new port under the selected name.
		if(serialPort!=null && serialPort.isOpened())
		{
			 try {
				 serialPort.closePort();
				 btnDigitalsystemVerbinden.setText("Digitalsystem verbinden");
				 btnDigitalsystemVerbinden.setBackground(Color.gray);	// Verbindungsanzeige ausschalten
				 Senden("server;" + btnDigitalsystemVerbinden.getText());	// Serververbindung setzen
				 return;
			 } catch (SerialPortException e) {
				 appendEvent(e.getMessage());
			 }
		}
		 	
        // The field is replaced before opening, so both timer tasks below read this new instance
        // through serialPort.
        serialPort = new SerialPort(cp);
        try {
		    	String cpbaud = (String)cbBaud.getSelectedItem(); // einlesen bautrate
		        int baud = by.get_Baudrate(cpbaud); // Bautrate umsetzen nach Com
		        appendEvent("Baudrate:" + baud);
		        serialPort.openPort(); // port öffnen
		        // Parameters are set only after openPort succeeds. A SerialPortException from
		        // opening, setParams or addEventListener goes to the handler at the end, which
		        // closes the port if it did open and restores the gray button.
		        serialPort.setParams(baud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE); // gewählte Baudrate, 8 Datenbit, 1 Stoppbit, parity 0
		        serialPort.addEventListener(new SerialPortReader()); // listener ob etwas im empfangspuffer ist
		        
		        bcomsperre=false;
		        Timer timerabfrage = new Timer(); // ComAbfrage, Daten rausschicken wenn Sende buffer leer ist
		     	// Every 250 ms: while fewer than 20 entries wait in listesenden, Abfrage_mc is
		     	// called. Otherwise the tick counts as a failed send attempt, unless langeabfrage
		     	// is set. When the counter passes 10 (the eleventh counted tick, about 2.75 s of a
		     	// full list), the pending key is logged, the counter and bcomsperre are reset, and
		     	// comentsperren("HILFSWEISE") is called.
		     	timerabfrage.scheduleAtFixedRate(new TimerTask(){
		     	public void run() 
		     	{ //Ausführen alle 250 ms
		     	  if(listesenden.size()<20)
		     	  {
		     		 Abfrage_mc();
		     	  }else{
		     		  if(langeabfrage==false)sendeversuche=sendeversuche+1;
		     		  if(sendeversuche>10)
		     		  {
		     			  appendEvent("Sendeversuche>10");
		     			  appendEvent("SS:" + systemabfragestring);
		     			  byte[] ko = systemabfragebyte;	
		     			  // Compares references with the constants, so only the same array object
		     			  // matches; a key that matches none logs nothing here.
		     			  if(ko==by.XPwrOn )appendEvent("SB:XPwrOn" );
		     			  else if(ko==by.XPwrOff )appendEvent("SB:XPwrOff" );
		     			  else if(ko==by.XEvent )appendEvent("SB:XEvent" );
		     			  else if(ko==by.XEvtLok )appendEvent("SB:XEvtLok" );
		     			  else if(ko==by.XEvtSen )appendEvent("SB:XEvtSen" );
		     			  else if(ko==by.XEvtTrn )appendEvent("SB:XEvtTrn" );
		     			  else if(ko==by.XSensOff )appendEvent("SB:XSensOff" );
		     			  else if(ko==by.XStatus )appendEvent("SB:XStatus" );
		     			  else if(ko==by.XTrnt )appendEvent("SB:XTrnt" );
		     			  else if(ko==by.XTrntSts )appendEvent("SB:XTrntSts" );	     			  	     		  
		     			  
		     			  sendeversuche=0;
		     			  bcomsperre=false;
		     			  comentsperren("HILFSWEISE");
		     		  }
		     		  
		     	  }
		     	  // The task cancels its own timer once the port is closed. The check comes after
		     	  // the tick's work, so that last tick still runs.
		     	  if(serialPort.isOpened()==false)timerabfrage.cancel();
		     		  
		     		  }
		     	}, 0, 250);	
		    	
		        Timer timer = new Timer(); // Zeitschaltuhr 500 ms für Verbindungstest
		        // One-shot check 500 ms after opening, done by VerbindungstestMC.
		        timer.schedule(new VerbindungstestMC(), 500); // Testabfragen Masterstation 
		        // The button shows "???" until a status reply sets GO, STOP or HALT.
		        btnGo.setText("???");
		        // Start-up queries are queued in this order. Each second argument matches a key
		        // that the parsers below test, such as by.XStatus, LOCDUMP or TRKDUMP.
		        Senden_system_byte(by.XStatus,by.XStatus,null); // Systemabfrage status
		        Senden_system_string("xV","V",null);			// Masterstation Version
		        Senden_system_string("xY","Y",null);			// Sessionvariable Y Mastercontrol
		 
				// The module count defaults to 2 and is overridden by tmc_s88; for example,
				// tmc_s88=4 sends "xSE 4". A non-numeric value throws NumberFormatException, which
				// the SerialPortException handler does not catch.
				Integer xmodule=2;
				if(props.containsKey("tmc_s88"))
				{
				  String cc=props.getProperty("tmc_s88");
				  xmodule = Integer.parseInt(cc);
				}
				Senden_system_string("xSE " + xmodule,"SE",null); // Anzahl der S88 Module bekanntgeben
				appendEvent("MC Anzahl Module: " + xmodule);
				 
								  
				// Masterstation Magnetartikel Timer setzen
				int tmin=500;
				// The defaults 500 and 1000 are replaced by tmc_min_magnet and tmc_max_magnet.
				// Both go out in one command, for example "xMT 500,1000".
				int tmax=1000;
				if(props.containsKey("tmc_min_magnet"))
					{
					   String cc=props.getProperty("tmc_min_magnet");
					   tmin = Integer.parseInt(cc);
					}
					  
				if(props.containsKey("tmc_max_magnet"))
					{
					   String cc=props.getProperty("tmc_max_magnet");
					   tmax = Integer.parseInt(cc);
					}
					  Senden_system_string("xMT " + tmin + "," + tmax,"MT",null);
				appendEvent("MC Magnetartikel Timer: " + tmin + "," + tmax);
					  
				// The loco and traction dumps are multi-part replies. Their branches in
				// auswerten_mc_string clear langeabfrage only once the end marker has arrived, and
				// until then the turnout poll below waits.
				Senden_system_string("xLOCDUMP","LOCDUMP",null);
				Senden_system_string("xTRKDUMP","TRKDUMP",null);
  
			    Lokinit();	
			    
			    // Sent after Lokinit, as the last start-up query before the turnout poll is
			    // scheduled.
			    Senden_system_byte(by.XSensOff,by.XSensOff,null); // Abfrage S88 Rückmelder auf 0 setzen
			    Timer timerweichenabfrage = new Timer(); // Zeitschaltuhr für die Weichenabfrage
		     	// Turnout poll: starts after 1000 ms, then runs every 25 ms until the last address
		     	// has been queried or the port closes.
		     	timerweichenabfrage.scheduleAtFixedRate(new TimerTask(){
	     	public void run() 
	     	{//Ausführen bei 25 ms
	     		// Stops its own timer and logs once the port is closed, for example after the
	     		// toggle at the top has closed it.
	     		if(serialPort.isOpened()==false)
	     		{
	     			// Com geschlossen, Task abbrechen, info ausgeben
	     			timerweichenabfrage.cancel();timerweichenabfrage.purge();
	     			appendEvent("Tams Weichenabfrage beendet Com geschlossen");
	     			return;
	     		}
	     		// Skips the tick while langeabfrage is set, so status queries never interleave
	     		// with a running dump.
	     		if(langeabfrage==false)
	     		{
	     			// The highest address defaults to 2041, can be overridden by
	     			// tmc_weichenanfrage, and is reread on every tick.
	     			Integer anzahlweichen=2041;
	     			if(props.containsKey("tmc_weichenanfrage"))
	     			{
	     				String cc=props.getProperty("tmc_weichenanfrage");
	     			    anzahlweichen = Integer.parseInt(cc);
	     			}
	     			// xabfrage is shared state: 0 starts a run at address 1, a positive value
	     			// continues from that address, and -1 marks a finished run whose block is
	     			// skipped.
	     			if(xabfrage==0)
	     			{
	     				xabfrage=1;
	     				appendEvent("Weichenabfrage MasterControl gestartet " + anzahlweichen);
	     			}
	     			if(xabfrage>0)
	     			  {
	     				// Queues one status query per tick, and only when listesenden is empty, so
	     				// the scan never piles up requests. The address travels as
	     				// erweiterteabfrage[0] and is read back there by auswerten_mc_byte.
	     				if(listesenden.size()==0)
	     				{
	     				  Senden_system_byte(by.getxtrntsts(xabfrage),by.XTrntSts,new String[] {xabfrage.toString()});
	     				  xabfrage=xabfrage+1;
	     				  lblweichenabfrage.setText(xabfrage.toString());// Aufruf wenn sendepuffer leer
	     				  // With the default 2041, the query for address 2041 raises xabfrage to
	     				  // 2042. The run then ends: xabfrage becomes -1, the label is hidden and
	     				  // the timer is cancelled.
	     				  if(xabfrage>anzahlweichen)
	     				  {
	    					  appendEvent("Weichenabfrage Tams beendet");
	    					  xabfrage=-1;
	    					  lblweichenabfrage.setVisible(false);
	    					  timerweichenabfrage.cancel();timerweichenabfrage.purge();
	    					  return;
	     				  }
	     				}
	     			  }
	     			}
	     	   }
	     	}, 1000, 25);  // Weichenabfrage als ComAbfrage
		     	
		     	// The green state is set only after every step above has succeeded without an
		     	// exception.
		     	btnDigitalsystemVerbinden.setText("MasterControl Verbindungstest");
     			btnDigitalsystemVerbinden.setBackground(Color.GREEN);	// Verbindungsanzeige einschalten
     			Senden("server;" + btnDigitalsystemVerbinden.getText());	// Serververbindung setzen		        
			}catch (SerialPortException ex) {
				appendEvent(ex.getMessage());
				if (serialPort.isOpened()) try { serialPort.closePort(); } catch (SerialPortException ex2) { appendEvent(ex2.getMessage()); }
				btnDigitalsystemVerbinden.setText("Digitalsystem verbinden");
	    		btnDigitalsystemVerbinden.setBackground(Color.gray);	// Verbindungsanzeige ausschalten
	    		Senden("server;" + btnDigitalsystemVerbinden.getText());	// Serververbindung setzen
	    	}  
	}
	
	// Auswerten der Stringantwort der Masterstation
	public static void auswerten_mc_string()
	{
			// Splits the reply into lines at each \r; the branches below index into this array.
			String[] einsplit = systemempfang.split("\r");
			
		    // Switches on the string key of the pending query; a key with no case is printed to
		    // standard output.
		    switch (systemabfragestring) {
		       case "LOCDUMP":
		    	  // Partial dump replies without *END* are left alone, and langeabfrage stays set
		    	  // until the final one arrives.
		    	  if(systemempfang.contains("*END*"))
		            {
		    		// wenn *END* dann ist die Lokliste vollständig
		     	   	String adresse;String fs;String format;String namec;
				    // Every line except the last two is split at commas, and fields 0 to 3 go to
				    // neuelok. For example, a five-line reply yields three locos. A line with
				    // fewer than four fields throws ArrayIndexOutOfBoundsException.
				    for (int x=0;x<einsplit.length-2;x++)
					{
					    String[] loksplit =  einsplit[x].split(",");
					    adresse=loksplit[0];
					    fs=loksplit[1];
					    format=loksplit[2];
					    namec=loksplit[3];
					    neuelok(adresse,fs,format,namec,"MasterControl");
					}
		     	   appendEvent("***LOKLISTE EMPFANGEN***");
		     	   langeabfrage=false;

		            }
		    	  break;

		        case "TRKDUMP":  
		        if(systemempfang.contains("]"))// wenn ] dann ist die Traktion da
	            {
	               String[] trksplit = systemempfang.split("\r");
	               String[] trk;
	               String adresse;
				   // Each line except the last two holds the comma-separated addresses of one
				   // traction. Each address is trimmed and stripped of "!", and each loco found
				   // receives the whole line through lilok.setTRK. The first unknown address ends
				   // the loop for that line only, so its later addresses are skipped.
				   for (int x1=0;x1<trksplit.length-2;x1++)
				   {
					// Neue Traktion
					appendEvent("Neue Traktion " + trksplit[x1]);
					trk = einsplit[x1].split(",");
					for(int x2=0;x2 < trk.length; x2++)
					{
						adresse=trk[x2];
						adresse=adresse.trim();
						adresse=adresse.replace("!","");
						lokklasse lotrk=lilok.getlok(adresse);
						if(lotrk==null)
						{
							appendEvent("lok=null");
							break; // Lok nicht vorhanden
						}
						lilok.setTRK(lotrk,einsplit[x1]);
					}
				}
	    	   appendEvent("***TRAKTIONLISTE EMPFANGEN***");
	    	   langeabfrage=false;
	         }
		        break;
		        
		        // TRKADD, CFGDUMP and LOCCLEAR only write to the event log.
		        case "TRKADD":appendEvent("Traktion an MC " + erweiterteabfrage[0]); break;
		        case "CFGDUMP":appendEvent("CFGDUMP");appendEvent(systemempfang); break;	        
		        case "LOCCLEAR":appendEvent("LOCCLEAR"); break;
		        case "L":langeabfrage=false; break; // Neue Lok wird initialisiert
		        case "PD":// create programm maintrack
		        	// The hint is forwarded only when the first line is exactly "Ok".
		        	if(einsplit[0].equals("Ok"))
		        	{
		        		// Zug oder Weiche wurde programmiert
		        		Senden("hinweis;Programmierung Maintrack gesendet");
		        	}
		        	break;
		        	
		        case "PTRD": // read cv maintrack
		        	// Forwards the first space-separated token of the first line; a first line "12
		        	// Ok" sends "CVWERT;12".
		        	String[] aus = einsplit[0].split(" ");
		            Senden("CVWERT;" + aus[0]);
		            langeabfrage=false;
		        	break;
		        	
		        case "PTRL": // read cv maintrack
		        	String[] aus2 = einsplit[0].split(" ");
		            Senden("CVWERT;" + aus2[0]);
		            langeabfrage=false;
		        	break;
		        	
		        case "PTRDWA": // read cv address maintrack
		        	String[] aus3 = einsplit[0].split(" ");
		            // Same extraction as PTRD, but with erweiterteabfrage[1] placed before the
		            // value.
		            Senden("CVWA;" + erweiterteabfrage[1] + ";" + aus3[0]);
		            langeabfrage=false;
		        	break;
		        	
		        case "PTWD": // write cv maintrack
		        	// nach dem Schreiben wird der Wert mit PTRD zurückgelesen
		        	Senden_system_string("xPTRD " + erweiterteabfrage[0],"PTRD"
		    				,new String[] { erweiterteabfrage[0] });
		        	break;
		        	
		        case "PTWL": // write cv maintrack
		        	langeabfrage=false;
		        	break;

		        case "VInfo":
		        	infotmc.Version(einsplit[0]);
		            infotmc.Seriennummer(einsplit[1]);
		        	break;
		        	
		        default:System.out.println(systemabfragestring);	        	
		        }
			    // Runs after the switch, so the dump branches parse the reply before
			    // comentsperren("]") is called. Any reply containing "]" triggers it, whatever its
			    // key.
			    if(systemempfang.contains("]"))comentsperren("]");	//Breche Dumpdaten ab
	}
	
	// Auswerten der Bytes von der Masterstation
	public static void auswerten_mc_byte()
	{
		// Each branch below is chosen by reference equality with a constant, not by comparing
		// array contents.
		byte[] ko = systemabfragebyte;	
		
		 if(ko==by.XPwrOn )
		 {
			// Power on and power off finish only on a one-byte reply; longer buffers are left as
			// they are.
			if(systemempfangbyte.size()==1)
			{
			  comentsperren("XPwrOn");
			  Senden("GO");
		   	  btnGo.setText("GO");
		      btnGo.setBackground(Color.green);
			}
		 }else if(ko==by.XPwrOff )
		 {
			if(systemempfangbyte.size()==1)
			{
			  comentsperren("XPwrOff");
			  Senden("STOP");
		   	  btnGo.setText("STOP");
		      btnGo.setBackground(Color.red);
			}
		 }
		 else if(ko==by.XSensOff )// Abfrage S88 Rückmelder auf 0 setzen
		 {
			if(systemempfangbyte.size()==1)
			{
			  comentsperren("XSensOff");
			}
		 }
		 else if(ko==by.XLok )
		 {
			// The plain loco and function commands likewise finish only on a one-byte reply.
			if(systemempfangbyte.size()==1)
			{
			  comentsperren("XLok");
			}
		 }
		 else if(ko==by.XFunc )
		 {
			if(systemempfangbyte.size()==1)
			{
			  comentsperren("XFunc");
			}
		 }
		 else if(ko==by.XFuncX )
		 {
			if(systemempfangbyte.size()==1)
			{
			  comentsperren("XFuncX");
			}
		 }
		 else if(ko==by.XFunc34 )
		 {
			if(systemempfangbyte.size()==1)
			{
			  comentsperren("XFunc34");
			}
		 }
		 else if(ko==by.XLokSts )
		 {
			// An empty buffer returns at once, and a single non-OK byte finishes the query. A
			// four-byte reply starting with OK updates the loco named in erweiterteabfrage[0]:
			// byte 3 is masked to 0..255 as FS, byte 2 bit 5 sets the direction, bit 4 sets
			// function 0, and bits 0 to 3 set functions 1 to 4. Two or three bytes just wait.
			if(systemempfangbyte.size()==0)return;
			if(systemempfangbyte.size()==1)
			{
			  if(systemempfangbyte.get(0)!=by.OK)comentsperren("XLokSts 0x00");
			  else if(systemempfangbyte.get(0)==by.XBADPRM)comentsperren("XLokSts 0x00");
			}else if(systemempfangbyte.get(0)==by.OK)
			{
				if(systemempfangbyte.size()==4)
				{
					 lokklasse losts=lilok.getlok(erweiterteabfrage[0]);
					 if(losts!=null)
					 {
						 Integer vsts=(systemempfangbyte.get(3) & 0xff);
						 losts.setFS(vsts.toString());
						 losts.setRichtung(by.isSet2(systemempfangbyte,2,5));
						 losts.setFunktion(0, by.isSet2(systemempfangbyte,2,4));// Licht
						 losts.setFunktion(1, by.isSet2(systemempfangbyte,2,0));
						 losts.setFunktion(2, by.isSet2(systemempfangbyte,2,1));
						 losts.setFunktion(3, by.isSet2(systemempfangbyte,2,2));
						 losts.setFunktion(4, by.isSet2(systemempfangbyte,2,3));
					 }
					comentsperren("XLokSts");
			   }
			}
		 }
		 else if(ko==by.XFuncSts )
		 {
			// Needs exactly two bytes. Bits 0 to 7 of byte 1 go to entries 1 to 8 of lo.f; for
			// example, 0x05 sets entries 1 and 3 from set bits. The query finishes even if the
			// loco is unknown.
			if(systemempfangbyte.size()==2)
			{
				 lokklasse lo=lilok.getlok(erweiterteabfrage[0]);
				 if(lo!=null)
				 {
				    lo.f[1]=by.isSet2(systemempfangbyte,1,0);
				    lo.f[2]=by.isSet2(systemempfangbyte,1,1);
				    lo.f[3]=by.isSet2(systemempfangbyte,1,2);
				    lo.f[4]=by.isSet2(systemempfangbyte,1,3);
				    lo.f[5]=by.isSet2(systemempfangbyte,1,4);
				    lo.f[6]=by.isSet2(systemempfangbyte,1,5);
				    lo.f[7]=by.isSet2(systemempfangbyte,1,6);
				    lo.f[8]=by.isSet2(systemempfangbyte,1,7);
				 }
				comentsperren("XFuncsts");
			}
		 }
		 else if(ko==by.XFuncXSts )
		 {
			// Same layout as above: bits 0 to 7 of byte 1 fill entries 9 to 16.
			if(systemempfangbyte.size()==2)
			{
				 lokklasse lo=lilok.getlok(erweiterteabfrage[0]);
				 if(lo!=null)
				 {
				    lo.f[9]=by.isSet2(systemempfangbyte,1,0);
				    lo.f[10]=by.isSet2(systemempfangbyte,1,1);
				    lo.f[11]=by.isSet2(systemempfangbyte,1,2);
				    lo.f[12]=by.isSet2(systemempfangbyte,1,3);
				    lo.f[13]=by.isSet2(systemempfangbyte,1,4);
				    lo.f[14]=by.isSet2(systemempfangbyte,1,5);
				    lo.f[15]=by.isSet2(systemempfangbyte,1,6);
				    lo.f[16]=by.isSet2(systemempfangbyte,1,7);
				 }
				 comentsperren("XFuncXsts");
			}
		 }
		 else if(ko==by.XFunc34Sts )
		 {
			appendEvent("XFunc34Sts");
			// Needs exactly three bytes: byte 1 bits 0 to 7 fill entries 17 to 24, byte 2 bits 0
			// to 3 fill entries 25 to 28, and each value is logged.
			if(systemempfangbyte.size()==3)
			{
				 lokklasse lo=lilok.getlok(erweiterteabfrage[0]);
				 if(lo!=null)
				 {
				    lo.f[17]=by.isSet2(systemempfangbyte,1,0);
				    appendEvent("F17 durch MC " + lo.getFunktion(17));
				    lo.f[18]=by.isSet2(systemempfangbyte,1,1);
				    appendEvent("F18 durch MC " + lo.getFunktion(18));
				    lo.f[19]=by.isSet2(systemempfangbyte,1,2);
				    appendEvent("F19 durch MC " + lo.getFunktion(19));
				    lo.f[20]=by.isSet2(systemempfangbyte,1,3);
				    appendEvent("F20 durch MC " + lo.getFunktion(20));
				    lo.f[21]=by.isSet2(systemempfangbyte,1,4);
				    appendEvent("F21 durch MC " + lo.getFunktion(21));
				    lo.f[22]=by.isSet2(systemempfangbyte,1,5);
				    appendEvent("F22 durch MC " + lo.getFunktion(22));
				    lo.f[23]=by.isSet2(systemempfangbyte,1,6);
				    appendEvent("F23 durch MC " + lo.getFunktion(23));
				    lo.f[24]=by.isSet2(systemempfangbyte,1,7);
				    appendEvent("F24 durch MC " + lo.getFunktion(24));
				    lo.f[25]=by.isSet2(systemempfangbyte,2,0);
				    appendEvent("F25 durch MC " + lo.getFunktion(25));
				    lo.f[26]=by.isSet2(systemempfangbyte,2,1);
				    appendEvent("F26 durch MC " + lo.getFunktion(26));
				    lo.f[27]=by.isSet2(systemempfangbyte,2,2);
				    appendEvent("F27 durch MC " + lo.getFunktion(27));
				    lo.f[28]=by.isSet2(systemempfangbyte,2,3);
				    appendEvent("F28 durch MC " + lo.getFunktion(28));
				 }
				 comentsperren("XFuncXsts");
			}
		 }		 
		 else if(ko==by.XTrnt )
		 {
			if(systemempfangbyte.size()==1)
			{
					// erweiterteabfrage holds address, color and a switch flag as decimal strings.
					// The new color is forwarded and stored only on an OK reply with flag 1, and
					// the query finishes whatever the reply byte.
					if(systemempfangbyte.get(0)==by.OK)
					{
						  Integer adr=Integer.parseInt(erweiterteabfrage[0]);
						  Integer col=Integer.parseInt(erweiterteabfrage[1]);
						  Integer ein=Integer.parseInt(erweiterteabfrage[2]);
						  if(ein==1)
						  {
							 Senden("weiche2;"+adr.toString() + ";" + col.toString());	//Weichendaten
							 liweichen.setColor(adr,col.toString());
						  }
					}
					if(systemempfangbyte.get(0)==by.XPWOFF)
					{
						Senden("hinweis;Spannung ist aus!");
					}
					comentsperren("XTrnt");
				
			}
		 }
		 else if(ko==by.XTrntSts )
		 {
			 if(systemempfangbyte.size()>0)
			 {
				 // A nonzero first byte finishes the query at once. A zero first byte with no
				 // second byte yet does nothing, so the query stays open.
				 boolean match=systemempfangbyte.get(0)==0;
				 if(!match)comentsperren("XTrntSts");
				 if(match)
				 {
					 if(systemempfangbyte.size()==2)// es wurde Byte 0x00 zurück gesendet
					 {
						 Integer adr=0;
						 try {
						 adr=Integer.parseInt(erweiterteabfrage[0]);  		//Weiche Adresse
						 // Byte 1 bit 0 chooses DCC or Motorola and bit 2 stores the position as
						 // "1" or "0". Any exception, such as a non-numeric address, is logged and
						 // the query is still finished below.
						 if(by.isSet(systemempfangbyte, 1, 0)) 		//Bit0 = 1 DCC, 0 = Motorola
						 {
							 liweichen.getWeiche(adr).setFormat("DCC");
						 }
						 if(!by.isSet(systemempfangbyte, 1, 0))
						 {
							 liweichen.getWeiche(adr).setFormat("Motorola");
						 }
						 if(by.isSet(systemempfangbyte, 1, 2)) 		//Bit2 = Weichenstellung
						 {
							 liweichen.setColor(adr,"1");
						 }
						 if(!by.isSet(systemempfangbyte, 1, 2))
						 {
							 liweichen.setColor(adr,"0");
						 } 
						 }catch (Exception e)
						 {
						appendEvent("Fehler XTrntSts,adresse" + adr + "," + e.getMessage());
						 }
						 comentsperren("XTrntSts empfang adresse" + adr);
					 }
				 }
			 }
		 }
		 else if(ko==by.XStatus )
		 {
			 if(systemempfangbyte.size()==1)
			 {
				 // Bit 3 chooses GO or STOP. Bit 4 is checked last, so HALT wins on the button
				 // although GO or STOP was already sent; for example, 0x18 sends GO and then HALT.
				 if(by.isSet(systemempfangbyte, 0, 3))
				 {
						Senden("GO");
						appendEvent("PWR ON");
					   	btnGo.setText("GO");
					    btnGo.setBackground(Color.green);
				 }
				 if(!by.isSet(systemempfangbyte, 0, 3))
				 {
						Senden("STOP");
						appendEvent("PWR OFF");
					    btnGo.setText("STOP");
					   	btnGo.setBackground(Color.red);
				 }
				 if(by.isSet(systemempfangbyte, 0, 4))
				 {
						Senden("HALT");
						appendEvent("MC im HALT-Mode");
					   	btnGo.setText("HALT");
					   	btnGo.setBackground(Color.orange);
				 }				 
				 comentsperren("XStatus");
			 }
		 }
		 else if(ko==by.XEvtLok )
		 {
			 if(systemempfangbyte.size()>0)
			 {
				 Integer lsb;
				 Integer geschwindigkeit;
				 Integer Egeschwindigkeit;
				 // Records are 5 bytes long, and x runs from 0 to 500. A first byte of 128 or more
				 // ends the list and finishes the query. A record is used only when x+6 bytes are
				 // present, which includes the next record's first byte; otherwise the method
				 // returns unfinished.
				 for (int x=0; x<=500; x=x+5) // 100 Loks mal 5 Byte je Lok
					{
					 geschwindigkeit=systemempfangbyte.get(x) & 0xff;
					 
					 if(geschwindigkeit>=128)// das ist der Anfang des nächsten EVENTS und gleich Ausstieg
					 {
						 comentsperren("XEvtLok");
						 return;
					 }

	    			 if(systemempfangbyte.size()<x+6)return;			 
	    			 //Behandlung LSB Byte 0 bis 7
	    			 lsb=(systemempfangbyte.get(x+2)) & 0xff;
	    			 if(by.isSet(systemempfangbyte, x+3, 0)) lsb=lsb+256; 
	    			 if(by.isSet(systemempfangbyte, x+3, 1)) lsb=lsb+512;
	    			 if(by.isSet(systemempfangbyte, x+3, 2)) lsb=lsb+1024;
	    			 if(by.isSet(systemempfangbyte, x+3, 3)) lsb=lsb+2048;
	    			 if(by.isSet(systemempfangbyte, x+3, 4)) lsb=lsb+4096;
	    			 if(by.isSet(systemempfangbyte, x+3, 5)) lsb=lsb+8192;
	    			 Egeschwindigkeit=(int)systemempfangbyte.get(x+4);
     		 
	    			 lokklasse lo=lilok.getlok(lsb.toString());
	    			 if(lo!=null)
	    			 {
	 				    lo.setFS(Egeschwindigkeit.toString());
	 				    lo.setRichtung(by.isSet2(systemempfangbyte,x+3,7));
	 				    // Bit 6 of byte x+3 is function 0, byte x+1 bits 0 to 7 are functions 1 to
	 				    // 8, and bit 7 of byte x+3 is the direction. Only changed functions
	 				    // produce LOKF messages, while LOK is sent for every known loco.
	 				    if(lo.getFunktion(0)!=by.isSet2(systemempfangbyte,x+3,6))
	 					{
	 				    	lo.setFunktion(0, by.isSet2(systemempfangbyte,x+3,6));
	 						Senden("LOKF;" + lo.getAdresse() + ";0;" + lo.getFunktion(0) + ";" + lo.getFunktionsbild(0) + ";" + lo.getFunktionsdauer(0));
	 					}	
	 				   for(int f=1;f<9;f++)
	 				   {	 					   
	 				       if(lo.getFunktion(f)!=by.isSet2(systemempfangbyte,x+1,f-1))
	 					   {
	 					   		lo.setFunktion(f, by.isSet2(systemempfangbyte,x+1,f-1));
	 					    	Senden("LOKF;" + lo.getAdresse() + ";" + f + ";" + lo.getFunktion(f) + ";" + lo.getFunktionsbild(f)+ ";" + lo.getFunktionsdauer(f));
	 					   }
	 				  }
	 				 Senden("LOK;" + lo.getAdresse() + ";" + lo.getFS() + ";" + lo.getRichtung());	
	    			}
				}				 
			 }
		 }
		 else if(ko==by.XEvtTrn )
		 {// Byte 0 enthält die Anzahl der Weichenmeldungen
			// Byte 0 is the count n, and address/position pairs follow at indices 1..2n. For
			// example, n=1 with bytes 0x05 and 0x81 gives address 5+256=261, with the position
			// taken from bit 7. An incomplete pair logs a message and returns without finishing.
			Integer x=systemempfangbyte.get(0) & 0xff;
			String Color1;
			 int xx = 1;
			 Integer lsb;
			 while(xx<=x*2)
			 {
				 // Weichenadresse
				 if(systemempfangbyte.size()<=xx+1)
				 {
					 appendEvent("XEvtTrn fehlen Daten"); // Es werden zu wenig Daten von der Masterstation geliefert
					 return;
				 }
				 lsb=systemempfangbyte.get(xx) & 0xff;
				 if(by.isSet(systemempfangbyte, xx+1, 0)) 		
				 {
					 lsb=lsb+256; 
				 }
				 if(by.isSet(systemempfangbyte, xx+1, 1)) 		
				 {
					 lsb=lsb+512;
				 }
				 if(by.isSet(systemempfangbyte, xx+1, 2)) 		
				 {
					 lsb=lsb+1024;
				 }
				 // Weichenfarbe
				Color1=by.isSet2(systemempfangbyte,xx+1,7);
				// weiche2 is forwarded only when the stored color differs; the color is stored
				// through the list in every case.
				if(liweichen.getWeiche(lsb).getColor().equals(Color1)==false)
				{
				   liweichen.getWeiche(lsb).setColor(Color1);
				   Senden("weiche2;"+lsb + ";" + Color1);		//Weichen Evtnachricht	gleiche bedeutung wie Weiche2!!!!!!				
				}
				liweichen.setColor(lsb,Color1);
				xx=xx+2;
			 }
			 comentsperren("XEvtTrnt");
		 }
		 else if(ko==by.XEvtSen )// Rückmelderereignisse auswerten
		 {
			 if(systemempfangbyte.size()>0)
			 {
				    Integer modul;
					Integer w1;
					Integer w2;
		    		String[] m1;
		     // Groups are 3 bytes each, at most 18 of them. A module byte of 0 ends the list,
		     // sends RMA and finishes. Byte axc+1 maps its bits from high to low onto contacts 1
		     // to 8, and byte axc+2 onto contacts 9 to 16; for example, 0xA0 sets contacts 1 and
		     // 3.
		     for(int axc=0;axc<52;axc=axc+3)// je 3 Byte Rückmelderdaten
		     {
				    m1 = new String[] {"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
				    modul=(systemempfangbyte.get(axc))& 0xff;
				    if(modul==0)
				    {
				    	Senden("RMA"); //  es sind nun alle Rückmeldungen von der MC geholt und verteilt
				        comentsperren("XEvtSen");
				        return;
				    }
				    if(systemempfangbyte.size()<axc+4)
				    {
				    	appendEvent("XEvtSen fehlen Daten"); // Es werden zu wenig Daten von der Masterstation geliefert
						return;
				    }
				    w1 = (systemempfangbyte.get(axc+2)) & 0xff;
				    w2 = (systemempfangbyte.get(axc+1)) & 0xff;

				    if(w1>=128) {w1=w1-128;m1[9]="1"; }// Bit1 Belegtmelder Adresse 9
				    if(w1>=64) {w1=w1-64;m1[10]="1";}
				    if(w1>=32) {w1=w1-32;m1[11]="1"; }
				    if(w1>=16)  {w1=w1-16;m1[12]="1"; }
				    if(w1>=8)   {w1=w1-8;m1[13]="1";}
				    if(w1>=4)   {w1=w1-4;m1[14]="1"; }
				    if(w1>=2)   {w1=w1-2;m1[15]="1"; }
				    if(w1>=1)    {w1=w1-1;m1[16]="1"; }//Bit8 Belegtmelder Adresse 16	    

				    if(w2>=128) {w2=w2-128;m1[1]="1"; }// Bit1 Belegtmelder Adresse 1 
				    if(w2>=64) {w2=w2-64;m1[2]="1";}
				    if(w2>=32) {w2=w2-32;m1[3]="1"; }
				    if(w2>=16)  {w2=w2-16;m1[4]="1"; }
				    if(w2>=8)   {w2=w2-8;m1[5]="1";}
				    if(w2>=4)   {w2=w2-4;m1[6]="1"; }
				    if(w2>=2)   {w2=w2-2;m1[7]="1"; }
				    if(w2>=1)    {w2=w2-1;m1[8]="1"; }//Bit8 Belegtmelder Adresse 8							    
				    // Index 0 always stays "0". An RM message goes out only where the new value
				    // differs from the one stored in s88[modul].
				    for(int rm=0;rm<17;rm++)	// 16 und 0er rückmelder
						{
	  					   	 String W1=m1[rm];
	  					   	 
	   				   	  	if(s88[modul][rm].equals(W1)==false)
		  					{
	   				   	  		s88[modul][rm]=W1;
								Senden("RM;" + modul + ";" + rm + ";" + s88[modul][rm]);
		  					}
						}
	        }
			 }	        
		 }

		 else if(ko==by.XEvent )
		 {
			 if(systemempfangbyte.size()>0)
			 {
				 // Bits 0, 2 and 5 of byte 0 queue the matching event queries, and bit 3 forwards
				 // STOP. Bit 7 announces a second byte: if it is missing the method waits. In byte
				 // 1, bit 0 reports SHORT, bit 6 requests a status, and the query finishes only
				 // when bit 7 is clear.
				 if(by.isSet(systemempfangbyte, 0, 0))
				 {
					 //XEvtLok wurde gemeldet, es wird XEvtLok gesendet
					 Senden_system_byte(by.XEvtLok,by.XEvtLok,null);		 
				 }

					if(by.isSet(systemempfangbyte, 0, 2))
					{
						 //XEvtSen wurde gemeldet, es wird XEvtSen gesendet
						 Senden_system_byte(by.XEvtSen,by.XEvtSen,null);
					}
					if(by.isSet(systemempfangbyte, 0, 3))
					{
						Senden("STOP");
						appendEvent("EVT Power Off");
					}
					if(by.isSet(systemempfangbyte, 0, 5))
					{
						//XEvtTrn wurde gemeldet, es wird XEvtTrn gesendet
						Senden_system_byte(by.XEvtTrn,by.XEvtTrn,null);	
					}
					if(by.isSet(systemempfangbyte, 0, 7))
					{
						if(systemempfangbyte.size()<2)return; // zweites Eventbyte fehlt
						if(by.isSet(systemempfangbyte, 1, 0))
						{
							Senden("SHORT");
							appendEvent("SHORT!");
						}
						if(by.isSet(systemempfangbyte, 1, 6))
						{
							Senden_system_byte(by.XStatus,by.XStatus,null);
						}
						 if(!by.isSet(systemempfangbyte, 1, 7))
						 {
							comentsperren("XEVT 2");
						 }
					}else
					{
						 comentsperren("XEVT");
					}
			 }
		 }
	}
	/**
	 * A pending byte query goes to the byte parser; otherwise the string parser handles the reply.
	 */
	public static void auswerten_mc()
	{
		if(systemabfragebyte!=null)auswerten_mc_byte();
		if(systemabfragebyte==null)auswerten_mc_string();
		
	}
}
