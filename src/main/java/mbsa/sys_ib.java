/*
 * Opens a jssc serial port to the command station, or closes it if it is already open, and
 * interprets the replies to the requests sent to it. Connecting sets the port up, issues a
 * start-up series of byte and string requests, and starts three timers: a 250 ms poll and
 * watchdog, a one-off VerbindungstestIB, and a 25 ms scan of accessory states. Replies reach
 * auswerten_ib, which picks the byte or string handler by whether systemabfragebyte is set. The
 * handlers update the lok and weiche lists, the s88 table and the btnGo button, forward changes
 * through Senden and call comentsperren once a reply is complete. All state is static and
 * inherited from mainstart, so systemabfragebyte, systemabfragestring, erweiterteabfrage and the
 * receive buffers must all describe the one request in flight.
 */
package mbsa;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

import jssc.SerialPort;
import jssc.SerialPortException;

	/**
	 * Extends mainstart to reach its static port, widgets, props and receive buffers; every member
	 * declared here is static.
	 */
	public class sys_ib extends mainstart
	{
		

		private static final long serialVersionUID = 1L;


		/**
		 * Works as a toggle. If serialPort is open, it is closed, the button is reset, the server
		 * is told and the method returns without reconnecting. Otherwise, or if closing threw, a
		 * new port is opened on the port chosen in cbComport. Any SerialPortException during setup
		 * is logged, the port is closed if it got opened, and the button goes back to its
		 * disconnected state.
		 */
		static void verbinden_ib()
		{
			String cp = (String) cbComport.getSelectedItem();
		 	
			appendEvent(cp + " Verbindung herstellen");
			if (serialPort!=null) { if (serialPort.isOpened()==true) try
		      { 
		    	 
		    	 
		        serialPort.closePort();
		        btnDigitalsystemVerbinden.setText("Digitalsystem verbinden");
				btnDigitalsystemVerbinden.setBackground(Color.gray);
				Senden("server;"+btnDigitalsystemVerbinden.getText());
		        return;
		      }
		      catch (SerialPortException ex)
		      {
		    	  appendEvent(ex.getMessage());
		      }
		    }
		   
		  // A new SerialPort object replaces the old one on each connect. The timers below read
		  // the static serialPort field, so they check whichever instance is current.
		  serialPort = new SerialPort(cp);
		  try
		  {
		    	String cpbaud=(String) cbBaud.getSelectedItem();
				int baud = by.get_Baudrate(cpbaud);
		    	appendEvent("Baudrate:"+baud);
		    	serialPort.openPort();
		    	// Uses 8 data bits, 1 stop bit and no parity, with RTS/CTS handshaking in both
		    	// directions, at the rate by.get_Baudrate returns for the combo-box text.
		    	serialPort.setParams(baud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			    serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
			    mainstart.SerialPortReader serialPortReader = new mainstart.SerialPortReader();
			    // The reader is registered for incoming characters and for CTS and DSR line
			    // changes; DTR is raised only after the listener is in place.
			    serialPort.addEventListener(serialPortReader, jssc.SerialPort.MASK_RXCHAR | jssc.SerialPort.MASK_CTS | jssc.SerialPort.MASK_DSR);
			    serialPort.setDTR(true);   
		    
		    
		    
		    // Starts after 5 s and then runs every 250 ms. While listesenden holds fewer than 20
		    // entries it calls Abfrage_ib. Otherwise it counts the tick in sendeversuche, unless
		    // langeabfrage is set. Once sendeversuche passes 4, it logs the pending request,
		    // resets the counter and calls comentsperren("HILFSWEISE"). Example: with the counter
		    // at 0 and the list staying at 25 entries, the fifth tick, about 1.25 s later,
		    // triggers this. The port check runs on every tick.
		    Timer timerabfrage= new Timer();
		    timerabfrage.scheduleAtFixedRate(new TimerTask(){
		    	@Override
		    	public void run() {
		    		if (listesenden.size()<20) {
		    			Abfrage_ib();}
		    		else {
		    			if (langeabfrage==false) sendeversuche++;
			    		if (sendeversuche > 4) { 
			    			appendEvent("Sendeversuche>4 IB");
			    			appendEvent("SS:"+systemabfragestring);
			    			// Names the pending byte command in the log by comparing references
			    			// with the by constants; a command matching none of them logs nothing.
			    			byte[] ko=systemabfragebyte;
			    			if (ko == by.XPwrOn) {appendEvent("SB:XPwrOn");}
		        			else if (ko == by.XPwrOff) {appendEvent("SB:XPwrOff");} 
		        			else if (ko == by.XEvent) {appendEvent("SB:XEvent");}
		        			else if (ko == by.XEvtLok) {appendEvent("SB:XEvtLok");}
		        			else if (ko == by.XEvtSen) {appendEvent("SB:XEvtSen");}
		        			else if (ko == by.XEvtTrn) {appendEvent("SB:XEvtTrn");}
		        			else if (ko == by.XSensOff) {appendEvent("SB:XSensOff");}
		        			else if (ko == by.XStatus) {appendEvent("SB:XStatus");}
		        			else if (ko == by.XTrnt) {appendEvent("SB:XTrnt");}
		        			else if (ko == by.XTrntSts) {appendEvent("SB:XTrntSts");}
		    				
		        			
		        			sendeversuche=0;  
			    			comentsperren("HILFSWEISE");}}
		    			if (serialPort.isOpened()==false) timerabfrage.cancel();
		    		}
		  
		    },
		    5000,
		    250);	
   
		   
		    bcomsperre=false;
		    Timer timer = new Timer();
		    // VerbindungstestIB runs once, 500 ms after setup.
		    timer.schedule(new VerbindungstestIB(), 500);
		    btnGo.setText("???");
		    // Each call pairs the outgoing command with the key the reply handlers dispatch on.
		    // For example, "xso15" goes out with "SO15", which is a case in auswerten_ib_string.
		    Senden_system_byte(by.XStatus,by.XStatus,null);
		    Senden_system_byte(by.XSensOff,by.XSensOff,null);
		    Senden_system_string("xV", "V",null);
		    
		    	Senden_system_string("xY", "Y",null);
		    
		    
		    // ib_s88 defaults to 2 modules when the property is absent. A non-numeric value here,
		    // or in the two magnet properties, throws NumberFormatException, which the
		    // SerialPortException catch does not handle.
		    Integer xmodule=2;
		    if(props.containsKey("ib_s88"))
		    {
		    	String c=props.getProperty("ib_s88");
		    	xmodule=Integer.parseInt(c);
		    }
		    appendEvent("IB Anzahl Module: "+xmodule);
		    // The magnet timer values default to 500 and 1000 and are logged as "min,max".
		    Integer tmin=500;
		    Integer tmax=1000;
		    if(props.containsKey("ib_min_magnet"))
		    {
		    	String c=props.getProperty("ib_min_magnet");
		    	tmin=Integer.parseInt(c);
		    }
		    if(props.containsKey("ib_max_magnet"))
		    {
		    	String c=props.getProperty("ib_max_magnet");
		    	tmax=Integer.parseInt(c);
		    }
		    appendEvent("IB Magnetartikel Timer: "+tmin.toString()+","+tmax.toString());
		    
		    Senden_system_string("xso15", "SO15",null);
		    Lokinit();
			// Starts after 1 s and ticks every 25 ms. xabfrage holds the scan state: 0 means not
			// started, a positive value is the next address, and -1 means finished. A negative
			// value sends nothing, and the timer cancels itself when the port closes or the scan
			// ends. At one address per tick, the default 2041 addresses take at least about 51 s.
			Timer timerweichenabfrage= new Timer();
		    timerweichenabfrage.scheduleAtFixedRate(new TimerTask(){
		    	@Override
		    	public void run() {
		    		if (serialPort.isOpened()==false) {
		    			timerweichenabfrage.cancel();
		    			timerweichenabfrage.purge();
		    			appendEvent("IB Weichenabfrage beendet Com geschlossen");
		    			return;
		    		}
		    		
		    	if (langeabfrage==false) {
		    	
		    	// Scans addresses 1 to 2041 unless ib_weichenanfrage sets another upper bound.
		    	// The property is read again on every tick.
		    	Integer anzahlweichen=2041;
		    	if(props.containsKey("ib_weichenanfrage"))
		        {
		        	String c=props.getProperty("ib_weichenanfrage");
		        	anzahlweichen=Integer.parseInt(c);
		        }
		    	
		    		if (xabfrage==0) {
		    			xabfrage=1;
		    			appendEvent("Weichenabfrage Intellibox gestartet " + anzahlweichen);
		    		}
		    		
		    		if (xabfrage>0) {
		    			// Sends at most one XTrntSts request per tick, and only when listesenden
		    			// is empty. The address goes along in erweiterteabfrage[0], so the
		    			// XTrntSts branch of auswerten_ib_byte can attribute the reply.
		    			if (listesenden.size()==0) {
		    				Senden_system_byte(by.getxtrntsts(xabfrage),by.XTrntSts,new String[]{xabfrage.toString()});
		    				xabfrage++;
		    				lblweichenabfrage.setText(xabfrage.toString());
		    				
		    				// Example: with ib_weichenanfrage=10, sending address 10 raises
		    				// xabfrage to 11. That ends the scan, hides the label and stops this
		    				// timer.
		    				if (xabfrage>anzahlweichen) {
		    					appendEvent("Weichenabfrage Intellibox beendet");
		    					xabfrage=-1;
		    					lblweichenabfrage.setVisible(false);
		    					timerweichenabfrage.cancel();
		    					timerweichenabfrage.purge();
		    					
		    				}
		    			}
		    			
		    		}
		    }
		    	}
		    	},
		    	1000,
		    	25);
		    
		    
		    
		    
		      // Reached only when every port call succeeded; the button turns green and its new
		      // text is forwarded to the server.
		      btnDigitalsystemVerbinden.setText("Intellibox Verbindungstest");
		      btnDigitalsystemVerbinden.setBackground(Color.GREEN);
		      Senden("server;"+btnDigitalsystemVerbinden.getText());
			  }
		      
		    catch (SerialPortException ex)
		    {
		    	appendEvent(ex.getMessage());
		    	if (serialPort.isOpened()) try { serialPort.closePort(); } catch (SerialPortException ex2) { appendEvent(ex2.getMessage()); }
		    	btnDigitalsystemVerbinden.setText("Digitalsystem verbinden");
			 	btnDigitalsystemVerbinden.setBackground(Color.gray);
			 	Senden("server;"+btnDigitalsystemVerbinden.getText());
		      
		    }
		  }
		
		/**
		 * Handles the reply to the string command named by systemabfragestring. The reply is split
		 * on carriage returns, and nothing is done until it contains "]". The matching case reads
		 * the lines, and comentsperren("]") then runs for every key, including unknown ones. The
		 * cases for long transfers and programming replies also clear langeabfrage, which lets the
		 * poll watchdog and the accessory scan resume.
		 */
		public static void auswerten_ib_string()
		{
			String [] einsplit=systemempfang.split("\r");
			
			if (systemempfang.contains("]")==false) {
				return;
			}
			
			String[] aus=null;
			switch (systemabfragestring){
			// Expects at least two lines, the first for Version and the second for Seriennummer; a
			// shorter reply throws ArrayIndexOutOfBoundsException.
			case "VInfo":
				infoib.Version(einsplit[0]);
				infoib.Seriennummer(einsplit[1]);
			break;
			
			case "SO15":
				if (einsplit[0].equals("0")) appendEvent("Track Voltage N");
				if (einsplit[0].equals("1")) appendEvent("Track Voltage H0");
			break;
			
			// Each line except the last two is a comma list of addresses, and every lok found gets
			// the whole line through setTRK. Example: "3, !5" yields "3" and "5" after trimming
			// and removing "!". An unknown address logs "lok=null" and skips the rest of that
			// line.
			case "TRKDUMP":
				if (systemempfang.contains("]")==true){
					String [] aus3=systemempfang.split("\r");
					for (int x1=0; x1<aus3.length-2; x1++) {
						appendEvent("Neue Traktion " + aus3[x1]);
						String [] trk=einsplit[x1].split(",");
						for (int x2=0; x2<trk.length; x2++) {
							String adresse=trk[x2];
							adresse=adresse.trim();
							adresse=adresse.replace("!", "");
							final lokklasse lotrk = lilok.getlok(adresse);
							if (lotrk==null) {appendEvent("lok=null"); break;}
							lilok.setTRK(lotrk, einsplit[x1]);
						}
								
					
					}
					appendEvent("***TRAKTIONLISTE EMPFANGEN***");
					langeabfrage=false;
				}
				break;
			
			case "LOCCLEAR":
				appendEvent("LOCCLEAR");
			break;
			
			
			case "TRKADD":
				appendEvent("Traktion an MC "+erweiterteabfrage[0]);
			break;
			
			
			
			// The first space-separated token of the first line is the value; it is forwarded
			// together with erweiterteabfrage[1].
			case "PTRDWA":
				final String [] aus3= einsplit[0].split(" ");
				Senden("CVWA;"+erweiterteabfrage[1]+";"+aus3[0]);
				langeabfrage=false;
			break;	
			
			case "PTRD":
				aus=einsplit[0].split(" ");
				Senden("CVWERT;"+aus[0]);
				langeabfrage=false;	
			break;
			
			// After a write, asks for the same number with "xPTRD" under key PTRD, so the
			// read-back value is forwarded by the PTRD case.
			case "PTWD":
				Senden_system_string("xPTRD "+erweiterteabfrage[0], "PTRD",new String[] {erweiterteabfrage[0]});
				
			break;
			
			case "PTWL":
				langeabfrage=false;
				
			break;

			case "PTRL":
				final String [] aus2= einsplit[0].split(" ");
				Senden("CVWERT;"+aus2[0]);
				langeabfrage=false;
			break;

			// Also waits for "*END*". Every line except the last two must have at least four comma
			// fields: address, fs, format and name. A line with fewer fields throws.
			case "LOCDUMP":
				if (systemempfang.contains("*END*")==true){
					for (int x=0; x<einsplit.length-2; x++) {
						String [] loksplit=einsplit[x].split(",");
						final String adresse =loksplit[0];
						final String fs =loksplit[1];
						final String format =loksplit[2];
						final String namec =loksplit[3];
						neuelok(adresse,fs,format,namec,"MasterControl");
					}
					appendEvent("***LOKLISTE EMPFANGEN***");
					langeabfrage=false;
				}
				break;

			case "L":
				langeabfrage=false;
			break;
			// Only a first line of exactly "Ok" sends the hint; any other answer is dropped
			// silently.
			case "PD":
				if (einsplit[0].equals("Ok"))
				{
                  Senden("hinweis;Programmierung Maintrack gesendet");
				}
			break;
			case "LC":
				appendEvent("Adresse:"+erweiterteabfrage[0]+ " Protokoll:"+einsplit[0]);
			break;
			default :
				System.out.println(systemabfragestring);
				break;
			}
			if (systemempfang.contains("]")==true){
				comentsperren("]");
			}		
			
		} 
		
		/**
		 * Handles systemempfangbyte, the bytes received for the byte command in systemabfragebyte,
		 * and picks the branch by reference comparison with the by constants. Most branches act
		 * only once the buffer has the length they expect: 1 byte for acknowledgements, 2 for
		 * XFuncSts, XFuncXSts and a full XTrntSts, 3 for XFunc34Sts, and 4 for a full XLokSts.
		 * comentsperren is called only on those paths, or when an event list reaches its end
		 * marker.
		 */
		public static void auswerten_ib_byte()
		{
			byte[] ko=systemabfragebyte;
			
			// comentsperren runs for any single-byte reply, but the GO state is set only when that
			// byte equals by.OK.
			if (ko == by.XPwrOn)
			{
				appendEvent("XPwrOn");
				if (systemempfangbyte.size()==1) {
					if (systemempfangbyte.get(0)==by.OK){
						Senden("GO");
				    	btnGo.setText("GO");
				    	btnGo.setBackground(Color.green);}
					comentsperren("XPwrOn");
				}
				
			}
			else if (ko ==by.XNOP){
				if (systemempfangbyte.size()==1) {
				comentsperren("XNOP");}
			} 
			
			else if (ko ==by.XPwrOff){
				if (systemempfangbyte.size()==1) {
				comentsperren("XPwrOff");
				Senden("STOP");
		    	btnGo.setText("STOP");
		    	btnGo.setBackground(Color.red);}
			} 
			
			else if (ko ==by.XSensOff){
				appendEvent("XSensOff");
				if (systemempfangbyte.size()==1) {
				comentsperren("XSensOff");
				appendEvent("XSensOff");}
			}
			
			else if (ko ==by.XLok){
				if (systemempfangbyte.size()==1) {
				comentsperren("XLok");
				appendEvent("XLok");}
			}
			
			else if (ko ==by.XFunc){
				if (systemempfangbyte.size()==1) {
				comentsperren("XFunc");
				appendEvent("XFunc");}
			}
			
			else if (ko ==by.XFuncX){
				if (systemempfangbyte.size()==1) {
				comentsperren("XFuncX");
				appendEvent("XFuncX");}
			}
			else if (ko ==by.XFunc34){
				if (systemempfangbyte.size()==1) {
				comentsperren("XFunc34");
				}
			}
			
			else if (ko ==by.XLokSts){
				// A single byte is a short answer and releases the request whatever its value.
				// Full data needs four bytes with by.OK first. Byte 3 gives the speed; & 0xff
				// turns the signed byte into 0..255, so a stored -56 becomes 200. Positions of
				// byte 2 give direction and functions 0 to 4.
				if (systemempfangbyte.size()==0) return;
				if (systemempfangbyte.size()==1) {
					if (systemempfangbyte.get(0)!=by.OK){
						comentsperren("XLokSts 0x00");}
					else if (systemempfangbyte.get(0)==by.XBADPRM){
						comentsperren("XLokSts 0x00");}
					return;
				}
				if ((systemempfangbyte.get(0)==by.OK)&(systemempfangbyte.size()==4)) {
				String Adresse=erweiterteabfrage[0];
				lokklasse losts = lilok.getlok(Adresse);
				if (losts!=null) {
					Integer vsts= systemempfangbyte.get(3) & 0xff;
					losts.setFS(vsts.toString());
					losts.setRichtung(by.isSet2(systemempfangbyte, 2, 5));
					losts.setFunktion(0, by.isSet2(systemempfangbyte, 2, 4));
					losts.setFunktion(1,by.isSet2(systemempfangbyte, 2, 0));
					losts.setFunktion(2,by.isSet2(systemempfangbyte, 2, 1));
					losts.setFunktion(3,by.isSet2(systemempfangbyte, 2, 2));
					losts.setFunktion(4,by.isSet2(systemempfangbyte, 2, 3));
				}
				comentsperren("XLokSts");
				
				}
			}
			
			else if (ko ==by.XFuncSts){
				
				// Positions 0 to 7 of byte 1 map to f[1] to f[8]; an unknown address still
				// releases the request.
				if (systemempfangbyte.size()==2) {
					String Adresse=erweiterteabfrage[0];
						lokklasse lo = lilok.getlok(Adresse);
						
		     			if (lo!=null)
		     			{

	     				lo.f[1]=by.isSet2(systemempfangbyte,1,0);
	     				lo.f[2]=by.isSet2(systemempfangbyte,1,1);
	     				lo.f[3]=by.isSet2(systemempfangbyte,1,2);
	     				lo.f[4]=by.isSet2(systemempfangbyte,1,3);
	     				lo.f[5]=by.isSet2(systemempfangbyte,1,4);
	     				lo.f[6]=by.isSet2(systemempfangbyte,1,5);
	     				lo.f[7]=by.isSet2(systemempfangbyte,1,6);
	     				lo.f[8]=by.isSet2(systemempfangbyte,1,7);}
					
					

						comentsperren("XFuncsts");
				}
			}
			
			else if (ko ==by.XFuncXSts){
				// Same layout as XFuncSts, but for f[9] to f[16].
				if (systemempfangbyte.size()==2) {
					String Adresse=erweiterteabfrage[0];
					lokklasse lo = lilok.getlok(Adresse);
					
	     			if (lo!=null)
	     			{
     				lo.f[9]=by.isSet2(systemempfangbyte,1,0);
     				lo.f[10]=by.isSet2(systemempfangbyte,1,1);
     				lo.f[11]=by.isSet2(systemempfangbyte,1,2);
     				lo.f[12]=by.isSet2(systemempfangbyte,1,3);
     				lo.f[13]=by.isSet2(systemempfangbyte,1,4);
     				lo.f[14]=by.isSet2(systemempfangbyte,1,5);
     				lo.f[15]=by.isSet2(systemempfangbyte,1,6);
     				lo.f[16]=by.isSet2(systemempfangbyte,1,7);}
					
					comentsperren("XFuncXsts");
					
				}
			}
			
			else if (ko ==by.XFunc34Sts){
				// Byte 1 positions 0 to 7 give f[17] to f[24], and byte 2 positions 0 to 3 give
				// f[25] to f[28]; each value is logged as it is set.
				if (systemempfangbyte.size()==3) {
					String Adresse=erweiterteabfrage[0];
					lokklasse lo = lilok.getlok(Adresse);
					
	     			if (lo!=null)
	     			{
	     			lo.f[17]=by.isSet2(systemempfangbyte,1,0);
     				appendEvent("F17 durch MC "+lo.getFunktion(17));
     				lo.f[18]=by.isSet2(systemempfangbyte,1,1);
     				appendEvent("F18 durch MC "+lo.getFunktion(18));
     				lo.f[19]=by.isSet2(systemempfangbyte,1,2);
     				appendEvent("F19 durch MC "+lo.getFunktion(19));
     				lo.f[20]=by.isSet2(systemempfangbyte,1,3);
     				appendEvent("F20 durch MC "+lo.getFunktion(20));
     				lo.f[21]=by.isSet2(systemempfangbyte,1,4);
     				appendEvent("F21 durch MC "+lo.getFunktion(21));
     				lo.f[22]=by.isSet2(systemempfangbyte,1,5);
     				appendEvent("F22 durch MC "+lo.getFunktion(22));
     				lo.f[23]=by.isSet2(systemempfangbyte,1,6);
     				appendEvent("F23 durch MC "+lo.getFunktion(23));
     				lo.f[24]=by.isSet2(systemempfangbyte,1,7);
     				appendEvent("F24 durch MC "+lo.getFunktion(24));
     				lo.f[25]=by.isSet2(systemempfangbyte,2,0);
     				appendEvent("F25 durch MC "+lo.getFunktion(25));
     				lo.f[26]=by.isSet2(systemempfangbyte,2,1);
     				appendEvent("F26 durch MC "+lo.getFunktion(26));
     				lo.f[27]=by.isSet2(systemempfangbyte,2,2);
     				appendEvent("F27 durch MC "+lo.getFunktion(27));
     				lo.f[28]=by.isSet2(systemempfangbyte,2,3);
     				appendEvent("F28 durch MC "+lo.getFunktion(28));
	     	}
					
					comentsperren("XFuncXsts");
					
				}
				}
     			
			
			else if (ko ==by.XTrnt){
				// erweiterteabfrage holds the address, colour and a flag as strings. Only by.OK
				// with flag 1 forwards and stores the colour. Any single-byte reply releases the
				// request.
				if (systemempfangbyte.size()==1) {
				if (systemempfangbyte.get(0)==by.OK){
					Integer adr= Integer.parseInt(erweiterteabfrage[0]);
					Integer col=Integer.parseInt(erweiterteabfrage[1]);
					Integer ein=Integer.parseInt(erweiterteabfrage[2]);
					if (ein==1) {
					Senden("weiche2;"+adr.toString()+";"+col.toString());
				liweichen.setColor(adr,col.toString());}}
				
			    if (systemempfangbyte.get(0)==by.XPWOFF){
			    	Senden("hinweis;Spannung ist aus!");
			    }
				comentsperren("XTrnt");}
			}
			
			
			else if (ko ==by.XTrntSts){
				// A first byte of 0 marks a good answer. Any other value releases the request at
				// once, and a good answer waits for its second byte. Position 2 of byte 1 gives
				// colour "1" or "0". Positions 0 and 3 together pick one of four format strings;
				// for example, both unset picks the first. A bad address or missing weiche is
				// caught and logged, and the request is still released.
				if (systemempfangbyte.size()>0) {
				
				
				boolean match=false;
				if (systemempfangbyte.get(0)==0) {match=true;}
				if (match==false) comentsperren("XTrntSts");
								
				if (match==true && systemempfangbyte.size()==2) {
						
				Integer adr=0;
				
				try{
					adr=Integer.parseInt(erweiterteabfrage[0]);
					if (by.isSet(systemempfangbyte, 1, 2)) liweichen.setColor(adr,"1");
				if (by.isSet(systemempfangbyte, 1, 2)==false) liweichen.setColor(adr,"0");  //gerade
				if (by.isSet(systemempfangbyte, 1, 0)==false && by.isSet(systemempfangbyte, 1, 3)==false) liweichen.getWeiche(adr).setFormat("Motorola");
				if (by.isSet(systemempfangbyte, 1, 0)==true && by.isSet(systemempfangbyte, 1, 3)==false) liweichen.getWeiche(adr).setFormat("DCC");
				if (by.isSet(systemempfangbyte, 1, 0)==false && by.isSet(systemempfangbyte, 1, 3)==true) liweichen.getWeiche(adr).setFormat("SX");
				if (by.isSet(systemempfangbyte, 1, 0)==true && by.isSet(systemempfangbyte, 1, 3)==true) liweichen.getWeiche(adr).setFormat("FMZ");
				}
				catch(Exception e) {
					appendEvent("Fehler XTrntSts,adresse"+ adr +","+ e.getMessage());
				}
					
				
				comentsperren("XTrntSts empfang adresse" +adr);
				
				
				}
			}}
			
			else if (ko ==by.XStatus){
				// Position 3 of the single byte chooses GO or STOP, and each is sent only when the
				// button shows something else. Position 4 is checked afterwards, so HALT overrides
				// both and is sent every time it is set.
				if (systemempfangbyte.size()==1) {
					if (by.isSet(systemempfangbyte, 0, 3)){
						if (btnGo.getText().equals("GO")==false) {Senden("GO");
				    	btnGo.setText("GO");
				    	btnGo.setBackground(Color.green);}
					}
					if (by.isSet(systemempfangbyte, 0, 3)==false){
						if (btnGo.getText().equals("STOP")==false) {Senden("STOP");
				    	btnGo.setText("STOP");
				    	btnGo.setBackground(Color.red);}
					}
					
					if (by.isSet(systemempfangbyte, 0, 4)){
						Senden("HALT");
				    	btnGo.setText("HALT");
				    	btnGo.setBackground(Color.orange);
					}
				
					if (by.isSet(systemempfangbyte, 0, 7))
						{
						
						appendEvent("XStatus Sts2");
						}
						
						
					
				comentsperren("XStatus");
			}}
			
			else if (ko ==by.XEvtLok){
				// Records are five bytes long, starting at x, for at most 101 records. A masked
				// value of 128 at a record start ends the list and releases the request. A record
				// is used only if the byte after it is also present; otherwise the method returns
				// without releasing.
				if (systemempfangbyte.size()>0)
				{
					for (int x=0; x<=500; x=x+5)
					{
						Integer geschwindigkeit = systemempfangbyte.get(x) & 0xff;
						if (geschwindigkeit==128) {
						comentsperren("XEvtLok");
						return;}
						if (systemempfangbyte.size()<(x+6))
						{
							appendEvent("XEvtLok fehlen Daten");
							return;
						}
						// The address is byte x+2 plus positions 0 to 5 of byte x+3, weighted 256
						// to 8192. Example: byte x+2 = 42 with only position 1 set gives 42 + 512
						// = 554.
						Integer lsb = systemempfangbyte.get(x+2) & 0xff;
						if (by.isSet(systemempfangbyte, x+3,0)) lsb=lsb+256;
						if (by.isSet(systemempfangbyte, x+3,1)) lsb =lsb+512;
						if (by.isSet(systemempfangbyte, x+3,2)) lsb =lsb+1024;
						if (by.isSet(systemempfangbyte, x+3,3)) lsb =lsb+2048;
						if (by.isSet(systemempfangbyte, x+3,4)) lsb =lsb+4096;
						if (by.isSet(systemempfangbyte, x+3,5)) lsb =lsb+8192;
						Integer Egeschwindigkeit =(int) systemempfangbyte.get(x+4);
						lokklasse lo = lilok.getlok(lsb.toString());
						
		     			if (lo!=null)
		     			{
							lo.setFS(Egeschwindigkeit.toString());
							
							// Position 7 of byte x+3 is direction and position 6 is F0, and byte
							// x+1 positions 0 to 7 carry F1 to F8. Only functions that changed are
							// sent as LOKF, but the LOK line goes out for every known lok.
							lo.setRichtung(by.isSet2(systemempfangbyte, x+3, 7));
							
							if (lo.getFunktion(0)!=by.isSet2(systemempfangbyte, x+3,6)) 
							{
								lo.setFunktion(0,by.isSet2(systemempfangbyte, x+3,6));
								Senden("LOKF;"+lo.getAdresse()+";0;"+lo.getFunktion(0)+";"+lo.getFunktionsbild(0)+";"+lo.getFunktionsdauer(0));
							}
								
							for (int f=1; f<9; f++)
		     				{
		     				
									if (lo.getFunktion(f)!=by.isSet2(systemempfangbyte, x+1,f-1))
									{
									lo.setFunktion(f, by.isSet2(systemempfangbyte, x+1,f-1));
									Senden("LOKF;"+lo.getAdresse()+";"+f+";"+lo.getFunktion(f)+";"+lo.getFunktionsbild(f)+";"+lo.getFunktionsdauer(f));
									
									}
								}
		     			     Senden("LOK;"+lo.getAdresse()+";"+lo.getFS()+";"+lo.getRichtung());
		     			}
					}
				
				}
				
			}
			
			else if (ko ==by.XEvtTrn){
				
				
				// The first byte is the pair count n, and n address pairs follow from index 1.
				// Example: n = 2 reads pairs at 1 and 3 and needs at least 5 bytes. With n = 0 the
				// request is released immediately.
				Integer x=systemempfangbyte.get(0) & 0xff;
					for (Integer xx=1; xx<=x*2; xx=xx+2)
					{	
						
						if (systemempfangbyte.size()<=(xx+1))
						{
							appendEvent("XEvtTrn fehlen Daten");
							return;
						}
						// The address is the low byte plus positions 0 to 2 of the next byte,
						// weighted 256 to 1024; position 7 of that byte gives the colour. weiche2
						// is sent only when the colour changed.
						Integer lsb = systemempfangbyte.get(xx) & 0xff;
						if (by.isSet(systemempfangbyte, xx+1,0)) lsb=lsb+256;
						if (by.isSet(systemempfangbyte, xx+1,1)) lsb =lsb+512;
						if (by.isSet(systemempfangbyte, xx+1,2)) lsb =lsb+1024;
						
						String Color1 = by.isSet2(systemempfangbyte, xx+1,7);
						
						if (!liweichen.getWeiche(lsb).getColor().equals(Color1)) {
							liweichen.getWeiche(lsb).setColor(Color1);
							Senden("weiche2;"+lsb+";"+Color1);}
						 liweichen.setColor(lsb, Color1);
						}
					comentsperren("XEvtTrnt");
					return;
				

				
			}
			
			else if (ko ==by.XEvtSen){
				// Records are three bytes long: module, then two data bytes, for at most 18
				// records. Module 0 ends the list, sends RMA and releases the request. An
				// incomplete record returns without releasing.
				if (systemempfangbyte.size()>0)
				{
					
					for (int axc=0; axc<52; axc=axc+3)
					{
						Integer modul = systemempfangbyte.get(axc) & 0xff;
						
						
						if (modul==0) {
							  Senden("RMA");
							  comentsperren("XEvtSen");
							  return;
						}
						
						if (systemempfangbyte.size()<(axc+4))
						{
							return;
						}
						Integer w1=systemempfangbyte.get(axc+2) & 0xff;
						Integer w2=systemempfangbyte.get(axc+1) & 0xff;
						// m1[0] always stays "0". Byte axc+1 fills m1[1] to m1[8] and byte axc+2
						// fills m1[9] to m1[16], highest value first.
						String [] m1 ={"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
						
						if (w1>=128) {w1=w1-128; m1[9]="1";}
						if (w1>=64) {w1=w1-64; m1[10]="1";}
						if (w1>=32) {w1=w1-32; m1[11]="1";}
						if (w1>=16) {w1=w1-16; m1[12]="1";}
						if (w1>=8) {w1=w1-8; m1[13]="1";}
						if (w1>=4) {w1=w1-4; m1[14]="1";}
						if (w1>=2) {w1=w1-2; m1[15]="1";}
						if (w1>=1) {w1=w1-1; m1[16]="1";}
						
						// Example: w2 = 129 sets m1[1] for the 128 and m1[8] for the remaining 1.
						if (w2>=128) {w2=w2-128; m1[1]="1";}
						if (w2>=64) {w2=w2-64; m1[2]="1";}
						if (w2>=32) {w2=w2-32; m1[3]="1";}
						if (w2>=16) {w2=w2-16; m1[4]="1";}
						if (w2>=8) {w2=w2-8; m1[5]="1";}
						if (w2>=4) {w2=w2-4; m1[6]="1";}
						if (w2>=2) {w2=w2-2; m1[7]="1";}
						if (w2>=1) {w2=w2-1; m1[8]="1";}
						
						
						
						// Only entries that differ from s88[modul] are stored and sent, so
						// repeated reports cause no traffic.
						for (int rm=0; rm<17; rm++)
						{
							final String W1= m1[rm];
							if (!s88[modul][rm].equals(W1))
							{
								s88[modul][rm]=W1;
								Senden("RM;"+modul+";"+rm+";"+s88[modul][rm]);
							}
						}
					
				
				
				
				
				
				}
			}
			}
			else if (ko ==by.XEvent) {
				// Positions of the first byte start follow-up requests: 0 asks for XEvtLok, 2 for
				// XEvtSen and 5 for XEvtTrn, while 3 sends STOP. Position 7 of each byte means
				// another byte follows. If that byte is missing, the method logs and returns
				// without releasing; otherwise comentsperren runs after all bytes are read.
				if (systemempfangbyte.size()>0) {
					
					if (by.isSet(systemempfangbyte, 0, 0)){
						Senden_system_byte(by.XEvtLok,by.XEvtLok,null);
					} 
					if (by.isSet(systemempfangbyte, 0, 1)){
						appendEvent("!!!IB IR!!!");
					} 
					if (by.isSet(systemempfangbyte, 0, 2)){
						Senden_system_byte(by.XEvtSen,by.XEvtSen,null);
					} 
					if (by.isSet(systemempfangbyte, 0, 3)){
						Senden("STOP");
						appendEvent("EVT Power Off");
					} 
					if (by.isSet(systemempfangbyte, 0, 4)){
						appendEvent("!!!IB TRes!!!");
					} 
					if (by.isSet(systemempfangbyte, 0, 5)){
						Senden_system_byte(by.XEvtTrn,by.XEvtTrn,null);
					} 
					if (by.isSet(systemempfangbyte, 0, 7)){
						appendEvent("EVT 2");
						if (systemempfangbyte.size()<2) {
						appendEvent("EVT 2 size<2");
						return;
						}
							if (by.isSet(systemempfangbyte, 1, 0)){
								Senden("SHORT");
								appendEvent("SHORT!");
							} 
							if (by.isSet(systemempfangbyte, 1, 1)){
								Senden("SHORT");
								appendEvent("!!!IB LMSh!");
							} 
							if (by.isSet(systemempfangbyte, 1, 2)){
								Senden("SHORT");
								appendEvent("!!!IB IntSh!");
							} 
							if (by.isSet(systemempfangbyte, 1, 3)){
								appendEvent("!!!IB RSSh!!!");
							} 
							if (by.isSet(systemempfangbyte, 1, 4)){
								appendEvent ("!!!IB PTSh!!!");
							} 
							if (by.isSet(systemempfangbyte, 1, 5)){
								appendEvent ("!!!IB HOT!!!");
							} 
							if (by.isSet(systemempfangbyte, 1, 6)){
								// Position 6 of the second byte asks for XStatus again, which
								// brings the btnGo state up to date.
								Senden_system_byte(by.XStatus,by.XStatus,null);
							} 
							if (by.isSet(systemempfangbyte, 1, 7)){
								appendEvent("EVT3");
								if (systemempfangbyte.size()<3) {
									appendEvent("EVT 3 size<3");
									return;
									}
									if (by.isSet(systemempfangbyte, 2, 0)){
										appendEvent("!!!IB PT!!!");
									} 
									if (by.isSet(systemempfangbyte, 2, 1)){
										appendEvent("!!!IB RSOF!!!");
									} 
									if (by.isSet(systemempfangbyte, 2, 2)){
										appendEvent("!!!IB Mem!!!");
									} 
									if (by.isSet(systemempfangbyte, 2, 3)){
										appendEvent("!!!IB TkRel!!!");
									} 
									if (by.isSet(systemempfangbyte, 2, 4)){
										appendEvent("!!!IB ExVlt!!!");
									} 
									if (by.isSet(systemempfangbyte, 2, 7)){
										appendEvent("!!!IB EV4!!!");
									} 
						} 
						}
					
				
				comentsperren("XEVT");
			}
				
			}
			
			
		}
		/**
		 * Picks the handler by whether a byte command is pending. Both checks read
		 * systemabfragebyte afresh after the first handler has run.
		 */
		public static void auswerten_ib() {
				
			
			if (systemabfragebyte!=null) {
				auswerten_ib_byte();
			}
			
			if (systemabfragebyte==null) {
				auswerten_ib_string();
			}
			
			
			
			
		}
	
		}
