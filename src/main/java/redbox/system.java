/*
 * Drives a serial link to a controller: it opens the chosen port at 57600 baud and starts two
 * timers that share the main class's static state. A 20 ms reader timer appends each incoming
 * chunk both to the byte list systemempfangbyte and, decoded as ASCII, to the text systemempfang,
 * then calls auswerten_mc. A 200 ms poller calls Abfrage_mc while listesenden holds fewer than 20
 * entries and otherwise counts stalled ticks. auswerten_mc picks the byte or text evaluator by
 * whether systemabfragebyte is set, and each evaluator reads the head of its pending-request list
 * to know which reply it is parsing. The evaluators update rbinfo, lilok, liweichen, s88 and the
 * buttons, forward messages with Senden, and call comentsperren once they judge a reply complete,
 * or return early to wait for more bytes.
 */
package redbox;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import jssc.SerialPort;
import jssc.SerialPortException;

/**
 * All members are static, and the class reaches main's static fields (serialPort, systemempfang,
 * the buttons, the request lists) without qualification by extending main.
 */
public class system extends main {

	private static final long serialVersionUID = 1L;
	/**
	 * Counts poller ticks during which listesenden held 20 or more entries while langeabfrage was
	 * false; it goes back to 0 once it passes 20.
	 */
	public static Integer sendeversuche=0;
	public static Integer xabfrage=0;
	/**
	 * Toggles the link: with a port already open it only disconnects, and otherwise it opens the
	 * selected port, starts both timers and queues the startup requests.
	 */
	static void verbinden_mc() {
		

		String cp=(String) cb_comport.getSelectedItem();
		// Choosing this device only resets the button and reports the state to the server; no port
		// object is created.
		if(cp.equals("/dev/ttyAMA0")){														//ttyAMA0 ignorieren
			appendEvent("/dev/ttyAMA0 ignoriert");
			btnRedbox.setText("Verbinden");
			btnRedbox.setBackground(Color.gray); 
			Senden("server;"+btnRedbox.getText());
			return;
		}
		appendEvent(cp+" Verbindung herstellen");
		// An open port turns this call into a disconnect that returns early. If closePort throws,
		// the message is logged and execution falls through to open a new port on the same name.
		if((serialPort!=null) && (serialPort.isOpened())){
			try {
				serialPort.closePort();
				btnRedbox.setText("Verbinden");
				btnRedbox.setBackground(Color.gray); 
				Senden("server;"+btnRedbox.getText());
				return;
			} catch (SerialPortException e) {appendEvent(e.getMessage());}
		}
		try {
			serialPort = new SerialPort(cp);
			int cpbaud=SerialPort.BAUDRATE_57600;
			appendEvent("Baudrate:"+String.valueOf(cpbaud));
			 
			serialPort.openPort();
			// Waits 500 ms between opening and setting parameters; an interruption is only logged
			// and the setup continues.
			try { Thread.sleep(500); } catch (InterruptedException e1) {e1.printStackTrace();appendEvent("Thrad 500 Com verbinden fehlgeschlagen...");}  
			// 57600 baud, 8 data bits, 1 stop bit, no parity.
			serialPort.setParams(cpbaud, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			serialPort.addEventListener(new SerialPortReader());
			bcomsperre=false;
			// Runs from time 0 every 20 ms and cancels itself on the first tick that finds the
			// port closed.
			final java.util.Timer timercom = new java.util.Timer();
			timercom.scheduleAtFixedRate(new TimerTask() {
		          public void run() {
		      		int lesen=0;
		    		byte [] buffer = null;
		    	  	try{
		    			if(serialPort.isOpened()==false){timercom.cancel();return;}
		    			lesen=serialPort.getInputBufferBytesCount();
		        	
		    			// With no pending bytes the tick ends here, so auswerten_mc runs only
		    			// after new data has arrived.
		    			if(lesen==0)return;
		    			buffer=serialPort.readBytes(lesen);
		    				
		    		 } catch (SerialPortException e) {e.printStackTrace();appendEvent("Fehler Port reader");} catch(Exception e2){appendEvent("!!!!!!!Fehler Port "+e2.getMessage()+e2.toString()); timercom.cancel(); Systemverbinden(false);}
		    	  	try {
						 
		    		// Neither buffer is cleared here, so both keep growing across ticks; the
		    		// evaluators must therefore cope with partial replies that are completed on
		    		// later ticks.
		    		for(int xe=0;xe<buffer.length;xe++){
		    			systemempfangbyte.add(buffer[xe]);
		    		}
		    	
		    		String readed= new String(buffer, "ASCII");
		    				
					
					main.systemempfang=main.systemempfang+readed;
					// Evaluation runs after every received chunk, so each branch decides for
					// itself whether the reply is complete yet.
					auswerten_mc();
						return;
						
						
					} 
		    		catch (UnsupportedEncodingException e) {e.printStackTrace();appendEvent("Fehler Konvertierung");}
		    		catch(Exception e){
		    			appendEvent("Fehler beim auswerten  "+e.getMessage()+e.toString());
		    		}
		    				 
		    		 	}
			}, 0, 20);
	
			final java.util.Timer timerabfrage = new java.util.Timer();
			timerabfrage.scheduleAtFixedRate(new TimerTask() {
		    	public void run() {
		    		try{
			    		
		    			// Fewer than 20 queued entries lets the next request go out. At 20 or more
		    			// the tick counts as a failed send attempt, unless langeabfrage is true,
		    			// which the text evaluator clears when a LOCADD, LOCDUMP or TRKDUMP reply
		    			// ends.
		    			if(listesenden.size()<20){
			    			Abfrage_mc();
			    			
			    		
		    			}else{
		    				if(langeabfrage==false)sendeversuche=sendeversuche+1;
		    					// On the 21st counted tick the pending request is logged and the
		    					// block is forced open through bcomsperre and comentsperren, with
		    					// the counter reset.
		    					if(sendeversuche>20){
		    						appendEvent("Sendeversuche>20");
		    						appendEvent("SS:"+systemabfragestring);
		    						byte[] ko=systemabfragebyte;
		    		    			// These comparisons use == on arrays, so a name is logged only
		    		    			// when systemabfragebyte is the very same array object as one
		    		    			// of these constants.
		    		    			if (ko==by.XPwrOn){appendEvent("SB:XPwrOn");
		    		    			} else if (ko==by.XPwrOff){appendEvent("SB:XPwrOff");
		    		    			} else if (ko==by.XEvent){appendEvent("SB:XEvent");
		    		    			} else if (ko==by.XEvtLok){appendEvent("SB:XEvtLok");
		    		    			} else if (ko==by.XEvtSen){appendEvent("SB:XEvtSen");
		    		    			} else if (ko==by.XEvtTrn){appendEvent("SB:XEvtTrn");
		    		    			} else if (ko==by.XSensOff){appendEvent("SB:XSensOff");
		    		    			} else if (ko==by.XStatus){appendEvent("SB:XStatus");
		    		    			} else if (ko==by.XTrnt){appendEvent("SB:XTrnt");
		    		    			} else if (ko==by.XTrntSts){appendEvent("SB:XTrntSts");
		    		    			} 
		    		    			sendeversuche=0;
				    				bcomsperre=false;
				    				comentsperren("HILFSWEISE");
		    					}
		    			}
		    			// The poller stops itself once the port is closed, after finishing the
		    			// current tick's work.
		    			if(serialPort.isOpened()==false)timerabfrage.cancel();
		    		}catch(Exception e){
		    			appendEvent("Fehler beim auswerten  "+e.getMessage()+e.toString());
		    		}

		    	}
		    }, 0, 200);
				
				
			 
			 
			 //serieller Start nach Verbindung:
			 java.util.Timer timer = new java.util.Timer();
	         // The connection test runs once, 1000 ms after connecting, on its own timer.
	         timer.schedule (new VerbindungstestMC(), 1000);
	         btnGo.setText("???");
	         // Startup requests are queued in this order. Each second argument of the string
	         // requests matches a case label in auswerten_mc_string (cfgdump, Y, SR, RC, MT,
	         // LOCDUMP, TRKDUMP).
	         Senden_system_byte(by.XStatus,by.XStatus,null,"XStatus Neu Verbinden");
	        Senden_system_string("xcfgdump","cfgdump",null) ;
	        Senden_system_string("xY", "Y", null);
	        Senden_system_string("xSR", "SR", null);
		    Senden_system_string("xRC", "RC", null);
		    Senden_system_string("xMT", "MT", null);
	         Senden_system_byte(by.XSensOff,by.XSensOff,null,"XSensOff Neue Verbindung");
	         Senden_system_string("xLOCDUMP","LOCDUMP",null);
	         Senden_system_string("xTRKDUMP","TRKDUMP",null);
	         Lokinit();
			 btnRedbox.setText("Verbindungstest...");
			 btnRedbox.setBackground(Color.GREEN);
			 Senden("server;"+btnRedbox.getText());
	    }
	    catch (SerialPortException ex){appendEvent(ex.getMessage());
		 	
			// If opening or configuring the port fails, the button returns to its disconnected
			// state and that state is sent to the server.
			btnRedbox.setText("Verbinden");
			btnRedbox.setBackground(Color.gray);
			Senden("server;"+btnRedbox.getText());			
		 }
		
	}

	
	/**
	 * Parses the accumulated text reply and dispatches on listesendenstring.get(0), so that list
	 * must hold at least one entry. The text is split into lines on carriage returns, and each
	 * case reads the lines it needs.
	 */
	public static void auswerten_mc_string(){
		if(systemempfang==null){appendEvent("systemempfang==null");
			return;
		}
		// Nothing is evaluated until a "]" has arrived; until then the text keeps accumulating
		// across reader ticks.
		if(systemempfang.contains("]")==false){appendEvent("Kein]");
		return;
		}
		String einsplit[]=systemempfang.split("\r");
		String auswertung=listesendenstring.get(0);
		switch (auswertung){
		case "LOCADD":	
			if(systemempfang.contains("]")==true){
				langeabfrage=false;
			}
			break;

		case "TRKADD":	
			//TRKADD187,0,?
			
			break;

		// For a first line of three space-separated tokens such as "x 5 9", MAGMINTIME becomes "5"
		// and MAGMAXTIME "9". With fewer tokens the old values stay.
		case "MT":
			String mt[]=einsplit[0].split(" ");
			if(mt.length>2){
				rbinfo.MAGMINTIME=mt[1];
				rbinfo.MAGMAXTIME=mt[2];
			}
			appendEvent("XMT "+rbinfo.MAGMAXTIME+";"+rbinfo.MAGMINTIME);
	
			
			break;
		case "SE":
			String mtse[]=einsplit[0].split(" ");
			if(mtse.length>1){
				rbinfo.s88MODULES=mtse[1];
			}
			break;

			
		case "L":
			
			break;
			
			
			
		// Needs at least two lines: the first gives the version with the "MC Revision" prefix
		// removed and trimmed, so "MC Revision 7" becomes "7", and the second gives the serial
		// number without "SerNr.".
		case "V":
			appendEvent("Versionsabfrage "+einsplit.length);
			 
       	 if(einsplit.length>=2){
	          	rbinfo.Version=einsplit[0];
	       		rbinfo.Seriennummer=einsplit[1];
	       		rbinfo.Version=rbinfo.Version.replace("MC Revision", "");
	       		rbinfo.Version=rbinfo.Version.trim();
	       		rbinfo.Seriennummer=rbinfo.Seriennummer.replace("SerNr.", "");
	       		rbinfo.Seriennummer=rbinfo.Seriennummer.trim();
	       		
	 			
				appendEvent("Version:"+rbinfo.Version);
				appendEvent("Ser. Nr.:"+rbinfo.Seriennummer);
       	 }
			break;
		
		case "Y":
			appendEvent("Status:"+einsplit[0]);
			
			break;
		// Waits for "*END*" and then processes every line except the last two. Each processed line
		// must have at least four comma-separated fields, passed as address, fs, format and name.
		case "LOCDUMP":
			String loksplit[];
			if(systemempfang.contains("*END*")==true){
				for(int x=0;x<einsplit.length-2;x++){
					 loksplit=einsplit[x].split(",");
					String adresse=loksplit[0];
					String fs=loksplit[1];
					String format=loksplit[2];
					String namec=loksplit[3];
					neuelok(adresse,fs,format,namec,"MasterControl");
				}
				appendEvent("***LOKLISTE EMPFANGEN***");	
				langeabfrage=false;
				break;
				}else{
					// Returning here, instead of breaking, skips the final comentsperren call, so
					// the dump stays pending until "*END*" arrives.
					return;
				}
			
		// Each line lists comma-separated addresses. For "12, 34!" the trimmed addresses "12" and
		// "34" are looked up, and each loco found gets the whole line through setTRK. The first
		// address without a loco stops that line.
		case "TRKDUMP":
			appendEvent("Traktionsliste");
		
			if(systemempfang.contains("*END*")==true){
				
				String trksplit[]=systemempfang.split("\r");
				if(einsplit.length==0){
				langeabfrage=false;
					comentsperren("Traktionsliste 0");
			
				}
				for(int x1=0;x1<trksplit.length-2;x1++){
					appendEvent("Neue Traktion "+trksplit[x1]);
					String trk[]=einsplit[x1].split(",");
					for(int x2=0;x2<trk.length;x2++){
						String adresse=trk[x2];
						adresse= adresse.trim();
						adresse=adresse.replace("!", "");
						lokklasse lotrk=lilok.getlok(adresse);
						if(lotrk==null){
							appendEvent("lok=null");
							break;
						}
						lilok.setTRK(lotrk, einsplit[x1]);
						
					}
				}
				langeabfrage=false;
				appendEvent("Traktionsliste ENDE "+systemempfang);
			}else return;
			break;	
		// The answer to this request only triggers a fresh configuration dump.
		case "CFGACC":
			
			Senden_system_string("xcfgdump", "cfgdump", null);
			break;
		case "PTWD":
			Senden("hideprogress");
			appendEvent("hideprogress");
			break;
		case "PTRD":
			
			String xPTRD[]=einsplit[0].split(" ");
			// Forwards the first space-separated token of the first line as the read value.
			Senden("CVWERT;"+xPTRD[0]);
			break;
		case "RC":
			String xrc[]=einsplit[0].split(" ");
			// Needs at least two tokens on the first line; the second token is stored.
			rbinfo.RAILCOM=xrc[1];
			break;
			
		case "SR":
			String sr[]=einsplit[0].split(" ");
			rbinfo.SR=sr[1];
			// Stores the second token of the first line and then pushes the settings with
			// send_setting.
			send_setting();
			break;
		case "cfgdump":
			
			
			// Section headers switch aktuellerabschnitt, and only ACCFMT, INFO and SYSTEM lines
			// are parsed. The == tests below compare references, which works only because this
			// variable is assigned nothing but string literals.
			String aktuellerabschnitt="";
			if(systemempfang.contains("*END*")==true){
				for(int x1=0;x1<einsplit.length-2;x1++){
					
					if(einsplit[x1].equals("[INFO]"))aktuellerabschnitt="INFO";
					if(einsplit[x1].equals("[LOCO]"))aktuellerabschnitt="LOCO";
					if(einsplit[x1].equals("[TRAKTIONS]"))aktuellerabschnitt="TRAKTIONS";
					if(einsplit[x1].equals("[ACCFMT]"))aktuellerabschnitt="ACCFMT";
					if(einsplit[x1].equals("[SYSTEM]"))aktuellerabschnitt="SYSTEM";
				
					if(aktuellerabschnitt=="ACCFMT"){
						appendEvent("ACCFMT:"+einsplit[x1]);
						
						if(einsplit[x1].equals("[ACCFMT]"))continue;
						String x[]=einsplit[x1].split(",");
						if(x.length==2){
							Integer wadr=Integer.parseInt(x[0]);
							String xformat=x[1];
							xformat=xformat.trim();
							// Each group number covers four accessory addresses: the line "3, MM"
							// sets addresses 13, 14, 15 and 16 to "Motorola". Any other format
							// text is stored trimmed as it is.
							wadr=wadr*4;
							if(xformat.equals("MM")){
								xformat="Motorola";
							}
							
							liweichen.getWeiche(wadr+1).setFormat(xformat);
							liweichen.getWeiche(wadr+2).setFormat(xformat);
							liweichen.getWeiche(wadr+3).setFormat(xformat);
							liweichen.getWeiche(wadr+4).setFormat(xformat);
							
						
						}
					}
					if(aktuellerabschnitt=="INFO"){
						String x[]=einsplit[x1].split(" ");
						if(x[0].equals("VERSION"))rbinfo.Version=x[1];
						if(x[0].equals("HARDWARE"))rbinfo.HARDWARE=x[1];
						if(x[0].equals("MCU"))rbinfo.MCU=x[1];
						if(x[0].equals("SERIAL"))rbinfo.Seriennummer=x[1];
					}	
					if(aktuellerabschnitt=="SYSTEM"){
						String x[]=einsplit[x1].split(" ");
						if(x[0].equals("LONGPAUSE"))rbinfo.LONGPAUSE=x[1];
						if(x[0].equals("NEGATIVESHORT"))rbinfo.NEGATIVESHORT=x[1];
						if(x[0].equals("DEFAULTDCC"))rbinfo.DEFAULTDCC=x[1];
						if(x[0].equals("SHORTTIME"))rbinfo.SHORTTIME=x[1];
						if(x[0].equals("s88MODULES"))rbinfo.s88MODULES=x[1];
						if(x[0].equals("MAGMINTIME"))rbinfo.MAGMINTIME=x[1];
						if(x[0].equals("MAGMAXTIME"))rbinfo.MAGMAXTIME=x[1];
					}
				}
				// Runs once after all lines have been applied and before the trailing "]" release.
				send_setting();
				break;
			}else return;
			
		
			
		case "cfgsys":
			appendEvent("cfgsys:\r"+systemempfang);
			Senden_system_string("xcfgdump","cfgdump",null) ;
			break;	
		
			// Unknown request keys are only logged, then still fall through to the "]" release
			// below.
			default:appendEvent("Auswerten MC String nicht berücksichtigt."+auswertung);
		}
		
		
		// Reached only through break, since incomplete dumps return earlier. At this point the
		// text always contains "]", because the check at the top returned otherwise.
		if(systemempfang.contains("]")==true){
		comentsperren("]");
		}
		
		
	}
	
	/**
	 * Identifies the reply by comparing the reference listesendenbyte.get(0) against by's
	 * constants and judges completeness by the size of systemempfangbyte. erweiterteabfrage
	 * supplies the request's parameters, with index 0 used as the address.
	 */
	public static void auswerten_mc_byte(){
		byte[] ko=listesendenbyte.get(0);
		
		if (ko==by.XPwrOn){
			appendEvent(">>>XPwrOn");
			if(systemempfangbyte.size()==1){
				comentsperren("XPwrOn");
				Senden("GO");
				btnGo.setText("GO");
				btnGo.setBackground(Color.green);
			}
		}else if (ko==by.XLokSts){
			appendEvent(">>>XLokSts "+systemempfangbyte.size());
			if(systemempfangbyte.size()==0){
				return;
			}
			
			// A one-byte answer other than by.OK ends the request without data.
			if(systemempfangbyte.size()==1){
				if(systemempfangbyte.get(0)!=by.OK)
				comentsperren("XLokSts 0x00");
				else if(systemempfangbyte.get(0)==by.XBADPRM)
				comentsperren("XLokSts 0x00");
			}
		
			// Only a four-byte reply that starts with OK is applied. Byte 3 masked with 0xFF is
			// the stored value, so a raw -56 becomes 200. Byte 2 gives direction from bit 5,
			// function 0 from bit 4 and functions 1 to 4 from bits 0 to 3.
			if(systemempfangbyte.get(0)==by.OK){
			
			if(systemempfangbyte.size()==4){
			lokklasse losts=lilok.getlok(erweiterteabfrage[0]);
			if(losts!=null){
				Integer vsts=systemempfangbyte.get(3)& 0xFF;
				losts.setFS(vsts.toString());
				losts.setRichtung(by.isSet2(systemempfangbyte, 2, 5));
				losts.setFunktion(0,by.isSet2(systemempfangbyte, 2, 4));
				losts.setFunktion(1,by.isSet2(systemempfangbyte, 2, 0));
				losts.setFunktion(2,by.isSet2(systemempfangbyte, 2, 1));
				losts.setFunktion(3,by.isSet2(systemempfangbyte, 2, 2));
				losts.setFunktion(4,by.isSet2(systemempfangbyte, 2, 3));
	
			}
			comentsperren("XLokSts");
			}
			}
		}else if (ko==by.XPwrOff){
			appendEvent(">>>XPwrOff");
			if(systemempfangbyte.size()==1){
				comentsperren(">>>XPwrOff");
				Senden("STOP");
				btnGo.setText("STOP");
				btnGo.setBackground(Color.red);
			}
		}else if (ko==by.XSensOff){
			appendEvent(">>>XSensOff");
			if(systemempfangbyte.size()==1){
				comentsperren("XSensOff");
			}
		}else if (ko==by.XLok){
			appendEvent(">>>XLok");
			if(systemempfangbyte.size()==1){
				comentsperren("XLok");
			}
		}else if (ko==by.XFunc){
			appendEvent(">>>XFunc");
			if(systemempfangbyte.size()==1){
				comentsperren("XFunc");
			}
		}else if (ko==by.XFuncX){
			appendEvent(">>>XFuncX");
			if(systemempfangbyte.size()==1){
				comentsperren("XFuncX");
			}
		}else if (ko==by.XFunc34){
			appendEvent(">>>XFunc34");
			if(systemempfangbyte.size()==1){
				comentsperren("XFunc34");
			}
		}else if (ko==by.XFuncSts){
			appendEvent(">>>XFuncSts");
			// Waits for exactly two bytes; bits 0 to 7 of byte 1 set functions 1 to 8.
			if(systemempfangbyte.size()==2){
				
				lokklasse lo=lilok.getlok(erweiterteabfrage[0]);
				if(lo!=null){
					lo.f[1]=by.isSet2(systemempfangbyte, 1, 0);
					lo.f[2]=by.isSet2(systemempfangbyte, 1, 1);
					lo.f[3]=by.isSet2(systemempfangbyte, 1, 2);
					lo.f[4]=by.isSet2(systemempfangbyte, 1, 3);
					lo.f[5]=by.isSet2(systemempfangbyte, 1, 4);
					lo.f[6]=by.isSet2(systemempfangbyte, 1, 5);
					lo.f[7]=by.isSet2(systemempfangbyte, 1, 6);
					lo.f[8]=by.isSet2(systemempfangbyte, 1, 7);
				}
			comentsperren("XFuncsts");
			}
		}else if (ko==by.XFuncXSts){
			appendEvent(">>>XFuncXSts");
			// The same layout as the previous status reply, with bits 0 to 7 of byte 1 mapping to
			// functions 9 to 16.
			if(systemempfangbyte.size()==2){
				
				lokklasse lo=lilok.getlok(erweiterteabfrage[0]);
				if(lo!=null){
					lo.f[9]=by.isSet2(systemempfangbyte, 1, 0);
					lo.f[10]=by.isSet2(systemempfangbyte, 1, 1);
					lo.f[11]=by.isSet2(systemempfangbyte, 1, 2);
					lo.f[12]=by.isSet2(systemempfangbyte, 1, 3);
					lo.f[13]=by.isSet2(systemempfangbyte, 1, 4);
					lo.f[14]=by.isSet2(systemempfangbyte, 1, 5);
					lo.f[15]=by.isSet2(systemempfangbyte, 1, 6);
					lo.f[16]=by.isSet2(systemempfangbyte, 1, 7);
				}
			comentsperren("XFuncXsts");
			}
		}else if (ko==by.XFunc34Sts){
			appendEvent(">>>XFunc34Sts");
			appendEvent("XFunc34Sts");
			// Three bytes are required: byte 1 holds functions 17 to 24, and bits 0 to 3 of byte 2
			// hold functions 25 to 28.
			if(systemempfangbyte.size()==3){
				
				lokklasse lo=lilok.getlok(erweiterteabfrage[0]);
				if(lo!=null){
					lo.f[17]=by.isSet2(systemempfangbyte, 1, 0);
					lo.f[18]=by.isSet2(systemempfangbyte, 1, 1);
					lo.f[19]=by.isSet2(systemempfangbyte, 1, 2);
					lo.f[20]=by.isSet2(systemempfangbyte, 1, 3);
					lo.f[21]=by.isSet2(systemempfangbyte, 1, 4);
					lo.f[22]=by.isSet2(systemempfangbyte, 1, 5);
					lo.f[23]=by.isSet2(systemempfangbyte, 1, 6);
					lo.f[24]=by.isSet2(systemempfangbyte, 1, 7);
					lo.f[25]=by.isSet2(systemempfangbyte, 2, 0);
					lo.f[26]=by.isSet2(systemempfangbyte, 2, 1);
					lo.f[27]=by.isSet2(systemempfangbyte, 2, 2);
					lo.f[28]=by.isSet2(systemempfangbyte, 2, 3);
				}
			comentsperren("XFuncXsts");
			}
		}else if (ko==by.XTrnt){
			appendEvent(">>>XTrnt");
			// A one-byte reply always ends the request. Only OK with a third parameter of 1
			// updates the stored colour and notifies with weiche2. XPWOFF produces a voltage hint.
			if(systemempfangbyte.size()==1){
				if(systemempfangbyte.get(0)==by.OK){
					Integer adr=Integer.parseInt(erweiterteabfrage[0]);
					Integer col=Integer.parseInt(erweiterteabfrage[1]);
					Integer ein=Integer.parseInt(erweiterteabfrage[2]);
					if(ein==1){
						Senden("weiche2;"+adr.toString()+";"+col.toString());
						liweichen.setColor(adr,col.toString());
						
					}
			}
				if(systemempfangbyte.get(0)==by.XPWOFF){
					Senden("hinweis;Spannung ist aus!");
				}
				comentsperren("XTrnt");
			}
		}else if (ko==by.XTrntSts){
			// A non-zero first byte ends the request at once. With 0x00 the code waits for exactly
			// two bytes, where bit 0 of byte 1 selects DCC or Motorola and bit 2 selects colour
			// "1" or "0". A parse failure is logged and the request is still released.
			if(systemempfangbyte.size()>0){
				boolean match=false;
				if(systemempfangbyte.get(0)==0x00)match=true;
				if(match==false){
					comentsperren("XTrntSts");
				}
				if(match==true){
					if(systemempfangbyte.size()==2){
					Integer adr=0;
						try{
							adr=Integer.parseInt(erweiterteabfrage[0]);
							if(by.isSet(systemempfangbyte, 1, 0)){liweichen.getWeiche(adr).setFormat("DCC");}
							if(by.isSet(systemempfangbyte, 1, 0)==false){liweichen.getWeiche(adr).setFormat("Motorola");}

							if(by.isSet(systemempfangbyte, 1, 2))liweichen.setColor(adr,"1");
							if(by.isSet(systemempfangbyte, 1, 2)==false)liweichen.setColor(adr,"0");
							
							
							Senden("ws;"+adr+";"+liweichen.getWeiche(adr).getColor());
							Senden("wsa");
						}catch(Exception e){
							appendEvent("Fehler XTrntSts,adresse"+adr+","+e.getMessage());
						}
						comentsperren("XTrntSts empfang adresse"+adr);
					}
				}		
			}
		}else if (ko==by.XStatus){
			appendEvent(">>>XStatus");
			if(systemempfangbyte.size()==1){

				// Bit 3 chooses GO or STOP. Bit 4 is checked last, so when it is set HALT
				// overrides either state on the button.
				if(by.isSet(systemempfangbyte, 0, 3)){
					Senden("GO");
					appendEvent("PWR ON");
					btnGo.setText("GO");
					btnGo.setBackground(Color.green);
				}
				if(by.isSet(systemempfangbyte, 0, 3)==false){
					Senden("STOP");
					appendEvent("PWR OFF");
					btnGo.setText("STOP");
					btnGo.setBackground(Color.red);
				}
				if(by.isSet(systemempfangbyte, 0, 4)){
					Senden("HALT");
					appendEvent("MC im HALT-Mode");
					btnGo.setText("HALT");
					btnGo.setBackground(Color.orange);
				}
				comentsperren("XStatus");
			}
		}else if (ko==by.XEvtLok){
			appendEvent(">>>XEvtLok");
			if(systemempfangbyte.size()>0){
				Integer geschwindigkeit;
				// Records are five bytes long and start at offsets 0, 5, 10 and so on up to 500. A
				// first byte of -128 (0x80 read as a signed byte) ends the list and releases the
				// request. Byte x is used only for this end check.
				for(int x=0;x<=500;x=x+5){
					geschwindigkeit=( int ) systemempfangbyte.get(x) ;
					appendEvent("V:"+geschwindigkeit+"/"+systemempfangbyte.get(x));
				
					if(geschwindigkeit>=128){comentsperren("XEvtLok");return;
					}
					if(geschwindigkeit==-128)
					{
					comentsperren("XEvtLok");return;}
					if(systemempfangbyte.get(x)==128)
					{
					comentsperren("XEvtLok");return;}
					// A record truncated before its end, or not yet followed by the next record's
					// first byte, stops evaluation without releasing the block.
					if(systemempfangbyte.size()< x+6){appendEvent("Loklist zu klein."+x+"/"+systemempfangbyte.size());return;}
					
					// The address is the low byte at x+2 plus bits 0 to 5 of x+3, worth 256 up to
					// 8192. Low byte 44 with bits 0 and 1 set gives 44+256+512=812.
					Integer lsb=systemempfangbyte.get(x+2)& 0xFF;
					if(by.isSet(systemempfangbyte, x+3, 0)) { lsb=lsb+256;}
					if(by.isSet(systemempfangbyte, x+3, 1)) {lsb=lsb+512;}
					if(by.isSet(systemempfangbyte, x+3, 2)) {lsb=lsb+1024;}
					if(by.isSet(systemempfangbyte, x+3, 3)) {lsb=lsb+2048;}
					if(by.isSet(systemempfangbyte, x+3, 4)) {lsb=lsb+4096;}
					if(by.isSet(systemempfangbyte, x+3, 5)) {lsb=lsb+8192;}
					Integer Egeschwindigkeit=(int) systemempfangbyte.get(x+4);
				
					lokklasse lo=lilok.getlok(String.valueOf(lsb));
					if(lo!=null){
						lo.setFS(Egeschwindigkeit.toString());
						lo.setRichtung(by.isSet2(systemempfangbyte, x+3, 7));
						// Only functions whose state differs are changed and reported with LOKF.
						// Function 0 comes from bit 6 of x+3, and functions 1 to 8 come from bits
						// 0 to 7 of x+1.
						if(lo.getFunktion(0)!=by.isSet2(systemempfangbyte, x+3, 6)){
							lo.setFunktion(0, by.isSet2(systemempfangbyte, x+3, 6));
							Senden("LOKF;"+lo.getAdresse()+";0;"+lo.getFunktion(0)+";"+lo.getFunktionsbild(0)+";"+lo.getFunktionsdauer(0));
						}
						
						for(int f=1;f<9;f++){
							if(lo.getFunktion(f)!=by.isSet2(systemempfangbyte, x+1, f-1)){
								lo.setFunktion(f, by.isSet2(systemempfangbyte, x+1, f-1));
								Senden("LOKF;"+lo.getAdresse()+";"+f+";"+lo.getFunktion(f)+";"+lo.getFunktionsbild(f)+";"+lo.getFunktionsdauer(f));
								
							}
						}
						
						
						
						// Each updated loco is queued once in liloksend, even if it appears in
						// several events.
						if(!liloksend.contains(lo))liloksend.add(lo);
						
					}
				
				}
			}
			
			
		}else if (ko==by.XEvtTrn){
			appendEvent(">>>XEvtTrn");
			Integer x=0,adresse,xx;
			// Byte 0 holds the count n, followed by n byte pairs, so n=2 needs at least five bytes
			// or the method returns without release. In each pair, the second byte adds 256, 512
			// or 1024 to the address through bits 0 to 2, and its bit 7 gives the colour.
			x=systemempfangbyte.get(0)& 0xFF;
	
			for(xx=1;xx<=x*2;xx=xx+2){
				if(systemempfangbyte.size()<= xx+1){
					appendEvent("XEvtTrn fehlen Daten");
					return;
				}
				adresse=systemempfangbyte.get(xx)& 0xFF;
				
					if(by.isSet(systemempfangbyte, xx+1, 0)){adresse=adresse+256;}
					if(by.isSet(systemempfangbyte, xx+1, 1)){adresse=adresse+512;}
					if(by.isSet(systemempfangbyte, xx+1, 2)){adresse=adresse+1024;}
		
				String Color1=by.isSet2(systemempfangbyte, xx+1, 7);
				// weiche2 is sent only when the colour actually changed.
				if(!liweichen.getWeiche(adresse).getColor().equals(Color1)){
					liweichen.getWeiche(adresse).setColor(Color1);
					Senden("weiche2;"+adresse+";"+Color1);
				}
			
				liweichen.setColor(adresse,Color1);
				
			}
			comentsperren("XEvtTrnt");
			
			
		}else if (ko==by.XEvtSen){
			appendEvent(">>>XEvtSen");
			if(systemempfangbyte.size()>0){
				Integer w1,w2,modul;
				// Records are three bytes (module, first contact byte, second contact byte), with
				// at most 18 of them read. Module 0 ends the list, sends RMA and releases the
				// request. If all 18 records are read without a 0, the request is not released.
				for(int axc=0;axc<52;axc=axc+3){
					modul=systemempfangbyte.get(axc)& 0xFF;
					if(modul==0){
						Senden("RMA");
						comentsperren("XEvtSen");
						return;
					}	
					// Also requires the next record's module byte, so a record is applied only
					// once its successor has started arriving.
					if(systemempfangbyte.size()<axc+4){appendEvent("XEvtSen fehlen Daten");return;}
					w1=systemempfangbyte.get(axc+2)& 0xFF;
					w2=systemempfangbyte.get(axc+1)& 0xFF;
					String [] m1={"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0"};
					
					if(w1>=128){
						w1=w1-128;
						m1[9]="1";
					}
					if(w1>=64){
						w1=w1-64;
						m1[10]="1";
					}
					if(w1>=32){
						w1=w1-32;
						m1[11]="1";
					}
					if(w1>=16){
						w1=w1-16;
						m1[12]="1";
					}
					if(w1>=8){
						w1=w1-8;
						m1[13]="1";
					}
					if(w1>=4){
						w1=w1-4;
						m1[14]="1";
					}
					if(w1>=2){
						w1=w1-2;
						m1[15]="1";
					}
					if(w1>=1){
						w1=w1-1;
						m1[16]="1";
					}
					
					// The bits of w2 map from high to low onto contacts 1 to 8, and those of w1
					// onto contacts 9 to 16. w2=160 sets contacts 1 and 3. Index 0 always stays
					// "0".
					if(w2>=128){
						w2=w2-128;
						m1[1]="1";
					}
					if(w2>=64){
						w2=w2-64;
						m1[2]="1";
					}
					if(w2>=32){
						w2=w2-32;
						m1[3]="1";
					}
					if(w2>=16){
						w2=w2-16;
						m1[4]="1";
					}
					if(w2>=8){
						w2=w2-8;
						m1[5]="1";
					}
					if(w2>=4){
						w2=w2-4;
						m1[6]="1";
					}
					if(w2>=2){
						w2=w2-2;
						m1[7]="1";
					}
					if(w2>=1){
						w2=w2-1;
						m1[8]="1";
					}
						// Only contacts whose stored value differs are updated and sent as RM
						// messages.
						for(int rm=0;rm<17;rm++){
							String W1=m1[rm];
							if(s88[modul][rm].equals(W1)==false){
								s88[modul][rm]=W1;
								Senden("RM;"+modul+";"+rm+";"+s88[modul][rm]);
							}
						
						}
				}
			}
			
		
		}else if (ko==by.XEvent){
			
			// Bits 0, 2 and 5 of byte 0 queue the lok, sensor and accessory event requests, and
			// bit 3 reports power off. Bit 7 announces a second byte: the code waits for it and
			// releases only if that byte's bit 7 is clear.
			if(systemempfangbyte.size()>0){
				
				if(by.isSet(systemempfangbyte, 0, 0))
				{Senden_system_byte(by.XEvtLok,by.XEvtLok,null,"XEvtLok >>>XEvent");}	
			
				if(by.isSet(systemempfangbyte, 0, 2))
				{Senden_system_byte(by.XEvtSen,by.XEvtSen,null,"XEvtSen >>>XEvent");}	
				
				if(by.isSet(systemempfangbyte, 0, 3))
				{Senden("STOP");
				appendEvent("EVT Power Off");
				btnGo.setText("STOP");
				btnGo.setBackground(Color.red);
				}
				
				if(by.isSet(systemempfangbyte, 0, 5))
				{Senden_system_byte(by.XEvtTrn,by.XEvtTrn,null,"XEvtTrn >>>XEvent");
				}
				if(by.isSet(systemempfangbyte, 0, 7)){
					if(systemempfangbyte.size()<2)return;
					if(by.isSet(systemempfangbyte, 1, 0))	
					{Senden("SHORT");
					appendEvent("SHORT!");}
					if(by.isSet(systemempfangbyte, 1, 6))	
					{Senden_system_byte(by.XStatus,by.XStatus,null,"XStatus >>>XEvent");}
					if(by.isSet(systemempfangbyte, 1, 7)==false){	
						comentsperren("XEVT 2");
					}
				}else{
					comentsperren("XEVT");
				}
			}
		}else{
			appendEvent(">>>!!!!!");
		}
			
	}
	/**
	 * A set systemabfragebyte means a byte request is pending; otherwise the reply is treated as
	 * text.
	 */
	public static void auswerten_mc(){
		if(systemabfragebyte!=null)auswerten_mc_byte();
		if(systemabfragebyte==null)auswerten_mc_string();
	}
	
	
}
