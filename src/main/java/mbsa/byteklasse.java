/*
 * Builds byte frames for a serial command protocol and reads addresses back out of received bytes.
 * Each builder copies a two-byte command prefix to the front of its frame and appends an address
 * that getMSBLok or getMSBWeiche splits into a low byte and a byte of high bits. Eight on/off
 * flags are packed into one byte by getbyte. Speed, direction and function states come from
 * lokklasse. Decoding goes the other way: getMSBLokfrombyte and getMSBWeichefrombyte take the low
 * byte at pos+2 and add the high bits that isSet tests in the byte at pos+3.
 */
package mbsa;

import java.util.ArrayList;

public class byteklasse {
	/**
	 * Maps a speed step from lok.getFS() to a value from 0 to 127 in get_XLok: step 0 gives 0,
	 * step 3 gives 20, step 14 gives 127. A step past index 14 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final Integer[] listfs14={0,2,11,20,29,38,48,57,67,76,86,95,105,114,127};
	
	/**
	 * Holds 28 entries, indices 0 to 27, and serves modes "27", "27a", "27A", "27b" and "27B".
	 */
	public final Integer[] listfs27={0,2,7,12,17,21,26,31,36,40,44,49,54,58,63,68,
			72,77,82,86,91,96,100,105,110,115,121,127};
	
	/**
	 * Holds 29 entries, indices 0 to 28, and matches listfs27 up to index 23 (value 105) before
	 * the two tables part.
	 */
	public final Integer[] listfs28={0,2,7,12,17,21,26,31,36,40,44,49,54,58,63,68,
			72,77,82,86,91,96,100,105,109,114,118,123,127};
	

	
	/**
	 * Each two-byte array from here on is a command prefix that a builder copies as the first two
	 * bytes of its frame.
	 */
	public byte[] XPwrOn={0x78, (byte)0xa7};
	public byte[] XPwrOff={0x78, (byte)0xa6};
	
	public byte OK=0;    //Vorgang ohne Fehler abgeschlossen
	public byte XBADPRM=2;    //Befehl enthält ungültige Parameter
	public byte XPWOFF=6;    // Befehl abgelehnt:Zentrale aus
	public byte XNOTSPC=7;   // Keinen Speicher mehr frei
	public byte XNOLSPC=8;   //Keine freie Lok* mehr vorhanden
	public byte XNODATA=10;   //Keine Daten verfügbar (z.B. bei Funktion „GetLokInfo“)
	public byte XNOSLOT=11;   //Gewählter Slot ist belegt, kann nicht verwendet werden
	public byte XLKBUSY=13;   //Auf Lok wird bereits in sehr kurzem Abstand zugegriffen
	public byte XBADTNP=14;   //Jede Zentrale hat Ihr eigenes Verfahren zur Überprüfung neuer Trnt (z.B. die Anzahl) Dieser Fehler wird zurückgegeben wenn YT nicht dessen Erwartungen entspricht
	
	
	public byte XLKHALT=0x41;  //Event: Nothalt
	public byte XLKPOFF=0x42;  //Event: Gleisspannung aus
	
	public byte[] XEvent={0x58,(byte)0xc8};
				  
	
	
	
	public byte[] XEvtSen={0x78,(byte)0xcb};

	public byte[] XEvtLok={0x78,(byte)0xc9};
	public byte[] XEvtTrn={0x78,(byte)0xca};
	
	public byte[] XStatus={0x78,(byte)0xa2};//Bytes statt Bits
	
    public byte [] XNOP={(byte)0xc4};
    public byte[] XSensOff={0x78,(byte)0x99};
    
    public byte[] XTrnt={0x78,(byte)0x90};
    public byte[] XTrntSts={0x78,(byte)0x94};
    public byte[] XLok={0x78,(byte)0x80};
    public byte[] XLokSts={0x78,(byte)0x84};
    public byte[] XFunc={0x78,(byte)0x88};
    public byte[] XFuncSts={0x78,(byte)0x8c};
    public byte[] XFuncX={0x78,(byte)0x89};
    public byte[] XFuncXSts={0x78,(byte)0x8d};
    public byte[] XFunc34={0x78,(byte)0x8a};
    public byte[] XFunc34Sts={0x78,(byte)0x8e};
    
    /**
     * Adds bits 0 to 5 of the byte at pos+3 as 256 to 8192 onto the unsigned byte at pos+2, so the
     * result lies in 0 to 16383. Example: 0x2C and 0x05 give 44+256+1024=1324. Bits 6 and 7 are
     * ignored. The list must hold at least pos+4 entries.
     */
    public Integer getMSBLokfrombyte(ArrayList<Byte> bu,Integer pos)
    {
    	          Integer lsb=(int) bu.get(pos+2) & 0xff;//LSB
    	          if(isSet(bu,pos+3,0))
    	        	  lsb=lsb+256;
    	          if(isSet(bu,pos+3,1))
    	        	  lsb=lsb+512;
    	          if(isSet(bu,pos+3,2))
    	        	  lsb=lsb+1024;
    	          if(isSet(bu,pos+3,3))
    	        	  lsb=lsb+2048;
    	          if(isSet(bu,pos+3,4))
    	        	  lsb=lsb+4096;
    	          if(isSet(bu,pos+3,5))
    	        	  lsb=lsb+8192;
    	          
		return lsb;
    }
    
    /**
     * Works like getMSBLokfrombyte but reads only bits 0 to 3 of the high byte, so the result lies
     * in 0 to 4095.
     */
    public Integer getMSBWeichefrombyte(ArrayList<Byte> bu,Integer pos)
    {
    	          Integer lsb=(int) bu.get(pos+2) & 0xff;//LSB
    	          if(isSet(bu,pos+3,0))
    	        	  lsb=lsb+256;
    	          if(isSet(bu,pos+3,1))
    	        	  lsb=lsb+512;
    	          if(isSet(bu,pos+3,2))
    	        	  lsb=lsb+1024;
    	          if(isSet(bu,pos+3,3))
    	        	  lsb=lsb+2048;
    	          
		return lsb;
    }
    
    /**
     * The frame is four bytes: the XTrntSts prefix, then the low byte and the high bits of the
     * address from getMSBWeiche.
     */
    public byte[] getxtrntsts(Integer adresse)
    {
    	byte[] msb=getMSBWeiche(adresse);
    	byte b1=msb[0]; //LSB
    	byte b2=msb[1];  //MSB
    	byte[] b={XTrntSts[0],XTrntSts[1],b1,b2};
    	return b;
    }
    
    /**
     * This method and the three status builders below share one shape: a four-byte frame of the
     * prefix plus the locomotive address split by getMSBLok, low byte first.
     */
    public byte[] getXFuncSts(lokklasse lok)
    {
    	Integer adr=lok.getAdresseint();
    	byte[] msb=getMSBLok(adr);
    	byte b1=msb[0]; //LSB
    	byte b2=msb[1];  //MSB
    	byte[] b={XFuncSts[0],XFuncSts[1],b1,b2};
    	return b;
    }
    
    public byte[] getXFuncXSts(lokklasse lok)
    {
    	Integer adr=lok.getAdresseint();
    	byte[] msb=getMSBLok(adr);
    	byte b1=msb[0]; //LSB
    	byte b2=msb[1];  //MSB
    	byte[] b={XFuncXSts[0],XFuncXSts[1],b1,b2};
    	return b;
    } 
    
    public byte[] getXFunc34Sts(lokklasse lok)
    {
    	Integer adr=lok.getAdresseint();
    	byte[] msb=getMSBLok(adr);
    	byte b1=msb[0]; //LSB
    	byte b2=msb[1];  //MSB
    	byte[] b={XFunc34Sts[0],XFunc34Sts[1],b1,b2};
    	return b;
    }

    public byte[] getXLokSts(lokklasse lok)
    {
    	Integer adr=lok.getAdresseint();
    	byte[] msb=getMSBLok(adr);
    	byte b1=msb[0]; //LSB
    	byte b2=msb[1];  //MSB
    	byte[] b={XLokSts[0],XLokSts[1],b1,b2};
    	return b;
    }

    /**
     * The fourth byte carries Color in bit 7, Sts in bit 6 and the address high bits in bits 0 to
     * 2. Only a value of exactly 1 sets a flag. Example: address 1300 with Color 1 leaves 20 in
     * adr and gives wert 128+4+1=133.
     */
    public byte[] getxtrnt(Integer adresse,Integer Color,Integer Sts)
    {
    	Integer wert=0;
    	Integer adr=adresse;
    	if(Color==1)
    	{
    		wert=wert+128;	
    	}
    	if(Sts==1)
    	{
    		wert=wert+64;
    	}
    	// Addresses above 2047 are not brought below 256, so byteValue keeps only their low eight
    	// bits.
    	if(adr>=1024)
    	{
    		wert=wert+4;
    		adr=adr-1024;
    	}
    	if(adr>=512)
    	{
    		wert=wert+2;
    		adr=adr-512;
    	}
    	if(adr>=256)
    	{
    		wert=wert+1;
    		adr=adr-256;
    	}

    	byte[] b={XTrnt[0],XTrnt[1],adr.byteValue(),wert.byteValue()};
    	return b;
    }

    /**
     * The fifth byte packs functions 1 to 8, with F8 in bit 7 down to F1 in bit 0.
     */
    public byte[] get_XFunc(lokklasse lok)
    {
    	Integer adr=lok.getAdresseint();
    	byte[] lsbmsb=getMSBLok(adr);
    	
    	//Alle Infos über Funktionen holen
    	 Integer f1=lok.getFunktionINT(1);
    	 Integer f2=lok.getFunktionINT(2);
    	 Integer f3=lok.getFunktionINT(3);
    	 Integer f4=lok.getFunktionINT(4);
    	 Integer f5=lok.getFunktionINT(5);
    	 Integer f6=lok.getFunktionINT(6);
    	 Integer f7=lok.getFunktionINT(7);
    	 Integer f8=lok.getFunktionINT(8);
		  byte[] fb2=getbyte(f8,f7,f6,f5, f4,f3, f2, f1);
	 
    	 byte[]b={XFunc[0],XFunc[1],lsbmsb[0],lsbmsb[1],fb2[0]};
    	 return  b;
    }
    
    /**
     * Same layout as get_XFunc, with F16 in bit 7 down to F9 in bit 0.
     */
    public byte[] get_XFuncX(lokklasse lok)
    {
    	Integer adr=lok.getAdresseint();
    	byte[] lsbmsb=getMSBLok(adr);
    	

    	//Alle Infos über Funktionen holen
    	 Integer f1=lok.getFunktionINT(9);
    	 Integer f2=lok.getFunktionINT(10);
    	 Integer f3=lok.getFunktionINT(11);
    	 Integer f4=lok.getFunktionINT(12);
    	 Integer f5=lok.getFunktionINT(13);
    	 Integer f6=lok.getFunktionINT(14);
    	 Integer f7=lok.getFunktionINT(15);
    	 Integer f8=lok.getFunktionINT(16);
		  byte[] fb2=getbyte(f8,f7,f6,f5, f4,f3, f2, f1);
		
	 
    	 byte[]b={XFuncX[0],XFuncX[1],lsbmsb[0],lsbmsb[1],fb2[0]};
    	

    	
    	 return  b;
    }
    
    /**
     * The frame is six bytes: the first function byte holds F24 down to F17 and the second holds
     * F28 down to F25.
     */
    public byte[] get_XFunc34(lokklasse lok)
    {
    	
      	Integer adr=lok.getAdresseint();
    	byte[] lsbmsb=getMSBLok(adr);
    

    	//Alle Infos über Funktionen holen
    	 Integer f1=lok.getFunktionINT(17);
    	 Integer f2=lok.getFunktionINT(18);
    	 Integer f3=lok.getFunktionINT(19);
    	 Integer f4=lok.getFunktionINT(20);
    	 Integer f5=lok.getFunktionINT(21);
    	 Integer f6=lok.getFunktionINT(22);
    	 Integer f7=lok.getFunktionINT(23);
    	 Integer f8=lok.getFunktionINT(24);
		  byte[] fb2=getbyte(f8,f7,f6,f5, f4,f3, f2, f1);
	
		  
		  	 Integer f11=lok.getFunktionINT(25);
	    	 Integer f12=lok.getFunktionINT(26);
	    	 Integer f13=lok.getFunktionINT(27);
	    	 Integer f14=lok.getFunktionINT(28);
			  // The upper four bits are passed as 0, so they are always clear.
			  byte[] fb3=getbyte(0,0,0,0, f14,f13, f12, f11);
		  
		  
		 
	 
    	 byte[]b={XFunc34[0],XFunc34[1],lsbmsb[0],lsbmsb[1],fb2[0],fb3[0]};

    	
    	 return  b;
    }
    
    
    public byte[] get_XLok(lokklasse lok)
    {
    	// getFS must hold a plain decimal step, or parseInt throws NumberFormatException. That
    	// step is then used as a table index.
    	Integer speedr=Integer.parseInt(lok.getFS());
    	Integer speed=0;
    	// String cases match case-sensitively, so "27a" and "27A" each need their own case. Any
    	// unknown mode falls to default and sends speed 0.
    	switch (lok.getFahrstufenmode()) {
		case "14":speed=listfs14[speedr];
			break;
			
		case "27":speed=listfs27[speedr];
				break;
				
		case"28"	:speed=listfs28[speedr];
				break;
				
		// In 126-step mode the step maps straight through, offset by one past 1, the emergency
		// stop. Example: step 10 is sent as 11; step 0 stays 0.
		case "126":speed=speedr==0?0:speedr+1;
		break;
				
		case "27a":speed=listfs27[speedr];
		break;
		
		case "27A":speed=listfs27[speedr];
		break;
		
		
		case "27b":speed=listfs27[speedr];		
		break;
		
		case "27B":speed=listfs27[speedr];		
		break;
		
		default:;
	}
    	Integer adr=lok.getAdresseint();
    	byte[] lsbmsb=getMSBLok(adr);

    	
	    Integer richtung=Integer.parseInt(lok.getRichtung());
	    Integer f0=lok.getFunktionINT(0);
	    Integer f4=lok.getFunktionINT(4);
	    Integer f3=lok.getFunktionINT(3);
	    Integer f2=lok.getFunktionINT(2);
	    Integer f1=lok.getFunktionINT(1);
	    
	
	  
	  // Bits 7 and 6 are always set, bit 5 is direction, bit 4 is F0, and bits 3 to 0 are F4 to
	  // F1. Example: direction 1, F0 and F1 on gives 128+64+32+16+1=241.
	  byte[] fb=getbyte(1,1,richtung,f0, f4,f3, f2, f1);
	  
	 byte[]b={XLok[0],XLok[1],lsbmsb[0],lsbmsb[1],  speed.byteValue(), fb[0]};
	 return b;
    }
    
    
    
    /**
     * Subtracts 8192 down to 256 in turn, setting bits 5 to 0 of the high byte for each one that
     * fits. Example: 1324 gives 1024 and 256, leaving {44, 5}. For 0 to 16383 this reverses
     * getMSBLokfrombyte.
     */
    public byte[] getMSBLok(Integer adresse)
    {
    	Integer wert=0;
    	
    	if(adresse>=8192)
    	{
    		wert=wert+32;
    		adresse=adresse-8192;
    	}
    	
    	if(adresse>=4096)
    	{
    		wert=wert+16;
    		adresse=adresse-4096;
    	}
    	
    	if(adresse>=2048)
    	{
    		wert=wert+8;
    		adresse=adresse-2048;
    	}
    	
    	if(adresse>=1024)
    	{
    		wert=wert+4;
    		adresse=adresse-1024;
    	}
    	
    	if(adresse>=512)
    	{
    		wert=wert+2;
    		adresse=adresse-512;
    	}
    	
    	if(adresse>=256)
    	{
    		wert=wert+1;
    		adresse=adresse-256;
    	}
    	
    	return new byte[]{(byte)(adresse&0xFF),(byte) (wert & 0xff)};
    }
    	
    	/**
    	 * Same steps as getMSBLok with only four high bits, covering 0 to 4095.
    	 */
    	public byte[] getMSBWeiche(Integer adresse2)
        {
        	Integer wert=0;
        	Integer adr=adresse2;
        	
        	if(adr>=2048)
        	{
        		wert=wert+8;
        		adr=adr-2048;
        	}
        	
        	if(adr>=1024)
        	{
        		wert=wert+4;
        		adr=adr-1024;
        	}
        	
        	if(adr>=512)
        	{
        		wert=wert+2;
        		adr=adr-512;
        	}
        	
        	if(adr>=256)
        	{
        		wert=wert+1;
        		adr=adr-256;
        	}
        	
  

        	byte[] c={adr.byteValue(),wert.byteValue()};
        	
        	return c;
        }
    	
    
    /**
     * Parameters run from bit 7 down to bit 0. Only an exact 1 sets a bit, and a null argument
     * throws on unboxing.
     */
    public byte[] getbyte(Integer b7,Integer b6,Integer b5,Integer b4,Integer b3,Integer b2,Integer b1,Integer b0)
    {
    	Integer wert=0;
    	if(b7==1)
    	{
    		wert=wert+128;	
    	}
    	if(b6==1)
    	{
    		wert=wert+64;
    	}
    	if(b5==1)
    	{
    		wert=wert+32;
    	}
    	if(b4==1)
    	{
    		wert=wert+16;
    	}
    	if(b3==1)
    	{
    		wert=wert+8;
    	}
    	if(b2==1)
    	{
    		wert=wert+4;
    	}
    	
    	if(b1==1)
    	{
    		wert=wert+2;
    	}
    	
    	if(b0==1)
    	{
    		wert=wert+1;
    	}
    	
    

		return new byte[]{(byte) (wert & 0xff)};	
	}
		
		
		/**
		 * Only index values 0 to 7 work, because the array holds one byte and index 8 or more
		 * reaches b[1]. Bit 7 still tests true: sign extension gives a negative int, and masking
		 * with 128 leaves 128.
		 */
		boolean isSet(ArrayList<Byte> bu,int indexbyte,int index){
            Byte b[]={bu.get(indexbyte)};
            int bitIndex=index % 8;
           int byteIndex=index / 8;
           
           int bitMask = (1 << bitIndex);
            if ((b[byteIndex] & bitMask) > 0) 
               return true;
            else
               return false;
		}
		
		/**
		 * Uses the same bit test as isSet but returns "1" or "0" as text.
		 */
		String isSet2(ArrayList<Byte> bu,int indexbyte,int index){
            Byte b[]={bu.get(indexbyte)};
            int bitIndex=index % 8;
           int byteIndex=index / 8;
           
           Integer bitMask = (1 << bitIndex);
           String r="0";
            if ((b[byteIndex] & bitMask) > 0) 
               r= "1";
            
            return r;
		}

		/**
		 * Any string other than the four listed rates falls back to 9600, and a null argument
		 * throws NullPointerException.
		 */
		public int get_Baudrate(String baud)
		{
			if(baud.equals("4800"))
				return 4800;
			if(baud.equals("9600"))
				return 9600;
			if(baud.equals("19200"))
				return 19200;
			if(baud.equals("38400"))
				return 38400;
			return 9600;
		}
}
