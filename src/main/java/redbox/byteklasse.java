/*
 * Builds and parses byte frames for a byte command protocol. Each frame for locomotives and
 * turnouts starts with one of the prefix arrays held in the fields. Next comes an address that
 * getMSBLok or getMSBWeiche splits into a low byte and a byte of high bits. Commands with a
 * payload then add flag bytes packed by getbyte, or a speed value looked up in one of the speed
 * tables. The frombyte methods reverse the address split on received bytes through isSet. The
 * methods keep no state between calls and only read the fields.
 */
package redbox;

import java.util.ArrayList;

public class byteklasse 
     {

             /**
              * Speed tables used by get_XLok and indexed by the numeric speed step. listfs14 has
              * 15 entries for steps 0 to 14, so a larger step throws
              * ArrayIndexOutOfBoundsException. Every entry lies in 0..127, so its byteValue is
              * never negative.
              */
             public  final Integer[] listfs14 = new Integer[]{0,2,11,20,29,38,48,57,67,76,86,95,105,114,127};
             /**
              * Shared by the modes 27, 27a, 27A, 27b and 27B; its 28 entries cover steps 0 to 27.
              */
             public  final Integer[] listfs27 = new Integer[]{0,2,7,12,17,21,26,31,36,40,44,49,54,58,63,68,72,77,82,86,91,96,100,105,110,115,121,127};
            
            /**
             * Its 29 entries cover steps 0 to 28; the first 24 equal those of listfs27 and the
             * values differ from index 24 on.
             */
            public  final Integer[] listfs28 = new Integer[]{0,2,7,12,17,21,26,31,36,40,44,49,54,58,63,68,72,77,82,86,91,96,100,105,109,114,118,123,127};

         
         /**
          * Two-byte command prefixes.
          */
         public byte[] XPwrOn = new byte[]{0x58,(byte)0xa7};
         public byte[] XPwrOff = new byte[]{0x58,(byte)0xa6};
         public byte OK = 0;

         public byte XBADPRM = 2;

         public byte XPWOFF = 6;
         public byte XNOTSPC = 7;
         public byte XNOLSPC = 8;

         public byte XNODATA = 10;

         public byte XNOSLOT = 11;

         public byte XLKBUSY = 13;
         public byte XBADTNP = 14;

         public byte XLKHALT = 0x41;
         public byte XLKPOFF = 0x42;

         public byte[] XEvent = new byte[]{0x58,(byte)0xc8};
         public byte[] XEvtSen = new byte[]{0x58,(byte)0xcb};
         public byte[] XEvtLok = new byte[]{0x58,(byte)0xc9};
         public byte[] XEvtTrn = new byte[]{0x58,(byte)0xca};

          public byte[] XStatus = new byte[]{0x58,(byte)0xa2};
           /**
            * The only prefix of a single byte.
            */
           public byte[] XNOP = new byte[]{(byte)0xc4};
           public byte[] XSensOff = new byte[]{0x58,(byte)0x99};

         public byte[] XTrnt = new byte[]{0x58,(byte)0x90};
         public byte[] XTrntSts = new byte[]{0x58,(byte)0x94};

         public byte[] XLok = new byte[]{0x58,(byte)0x80};
         public byte[] XLokSts = new byte[]{0x58,(byte)0x84};

         public byte[] XFunc = new byte[]{0x58,(byte)0x88};
         public byte[] XFuncSts = new byte[]{0x58,(byte)0x8c};

         public byte[] XFuncX = new byte[]{0x58,(byte)0x89};
         public byte[] XFuncXSts = new byte[]{0x58,(byte)0x8d};

         public byte[] XFunc34 = new byte[]{0x58,(byte)0x8a};
         public byte[] XFunc34Sts = new byte[]{0x58,(byte)0x8e};

        // low address byte at pos+2, address bits 8..13 in bits 0..5 of pos+3
        public Integer getMSBLokfrombyte(ArrayList<Byte> bu, Integer pos)
        {
                 // Reverses getMSBLok on a received buffer. Each set bit 0 to 5 of the byte at
                 // pos+3 adds its weight to the low byte, so bits 6 and 7 are ignored and the
                 // result is at most 16383. Example: 184 and 0x0B give 184+256+512+2048 = 3000. bu
                 // must hold at least pos+4 bytes, or get throws.
                 Integer lsb = (bu.get(pos + 2) & 0xFF);

                 if (isSet(bu, pos + 3, 0)) {lsb = (lsb + 256);}
                 if (isSet(bu, pos + 3, 1)) {lsb = (lsb + 512);}

                 if (isSet(bu, pos + 3, 2)) {lsb = (lsb + 1024);}

                 if (isSet(bu, pos + 3, 3)) {lsb = (lsb + 2048);}

                 if (isSet(bu, pos + 3, 4)) {lsb = (lsb + 4096);}

                 if (isSet(bu, pos + 3, 5)) {lsb = (lsb + 8192);}

            return lsb;

        }

        // low address byte at pos+2, address bits 8..11 in bits 0..3 of pos+3
        public Integer getMSBWeichefrombyte(ArrayList<Byte> bu, Integer pos)
        {
                 // Same scheme as getMSBLokfrombyte with only bits 0 to 3 of pos+3, so the result
                 // is at most 4095. Example: 220 and 0x05 give 220+256+1024 = 1500.
                 Integer lsb = (bu.get(pos + 2) & 0xFF);

                 if (isSet(bu, pos + 3, 0)) {lsb = (lsb + 256);}
                 if (isSet(bu, pos + 3, 1)) {lsb = (lsb + 512);}

                 if (isSet(bu, pos + 3, 2)) {lsb = (lsb + 1024);}

                 if (isSet(bu, pos + 3, 3)) {lsb = (lsb + 2048);}

            return lsb;

        }


         public byte[] getxtrntsts(Integer adresse)
        {
                // Four-byte query: the XTrntSts prefix, then the address split by getMSBWeiche,
                // which is exact only for addresses below 4096.
                byte[] msb = getMSBWeiche(adresse);
                 byte b1 = msb[0];
                 byte b2 = msb[1];

                byte[] b = new byte[]{XTrntSts[0],XTrntSts[1], b1,b2};
                return b;
        }

         public byte[] getXFuncSts(lokklasse lok)
        {
                // Same four-byte layout as getxtrntsts but with getMSBLok, which takes addresses
                // up to 16383. getXFuncXSts, getXFunc34Sts and getXLokSts differ from this only in
                // the prefix.
                Integer adr = lok.getAdresseint();
                byte[] msb = getMSBLok(adr);

                 byte b1 = msb[0];
                 byte b2 = msb[1];

                byte[] b = new byte[]{XFuncSts[0],XFuncSts[1], b1,b2};
                return b;
        }

         public byte[] getXFuncXSts(lokklasse lok)
        {
                Integer adr = lok.getAdresseint();
                byte[] msb = getMSBLok(adr);

                 byte b1 = msb[0];
                 byte b2 = msb[1];

                byte[] b = new byte[]{XFuncXSts[0],XFuncXSts[1], b1,b2};
                return b;
        }
    public byte[] getXFunc34Sts(lokklasse lok)
        {
                Integer adr = lok.getAdresseint();
                byte[] msb = getMSBLok(adr);

                 byte b1 = msb[0];
                 byte b2 = msb[1];

                byte[] b = new byte[]{XFunc34Sts[0],XFunc34Sts[1], b1,b2};
                return b;
        }
         public byte[] getXLokSts(lokklasse lok)
        {
            System.out.println("getXLokSts");
            
                Integer adr = lok.getAdresseint();
                byte[] msb = getMSBLok(adr);

                 byte b1 = msb[0];
                 byte b2 = msb[1];

                byte[] b = new byte[]{XLokSts[0],XLokSts[1], b1,b2};
                // The bytes print signed, so a low byte of 184 shows as -72.
                System.out.println("getXLokSts/"+adr+"/"+msb[0]+"/"+msb[1]);
                 return b;
        }

     public byte[] getxtrnt(Integer adresse,Integer Color,Integer Sts)
        {
            // wert gets bit 7 for Color equal to 1 and bit 6 for Sts equal to 1. Address bits 8 to
            // 10 then go into bits 0 to 2 by subtracting 1024, 512 and 256 at most once each.
            // Example: adresse 700, Color 1, Sts 0 gives wert 128, then 700-512 = 188 with wert
            // 130, so the frame ends 188, 130. Only addresses below 2048 split exactly, and a null
            // Color or Sts throws on unboxing.
            Integer wert = 0;
            Integer adr = adresse;
            if (Color == 1)
            {
                wert = wert + 128;
            }
            if (Sts == 1)
            {
                wert = wert + 64;
            }
            if (adr >= 1024)
            {
                 wert = wert + 4;
                 adr = adr - 1024;
            }
            if (adr >= 512)
            {
                 wert = wert + 2;
                 adr = adr - 512;
            }
             if (adr >= 256)
            {
                 wert = wert + 1;
                 adr = adr - 256;
            }
            byte[] b = new byte[]{XTrnt[0],XTrnt[1],adr.byteValue(),wert.byteValue()};

           // D(MSB) Typ(D7) Status(D6) Char.(D3..D0)
            return b;
        }

               public byte[] get_XFunc(lokklasse lok)
        {
                Integer adr = lok.getAdresseint();
                byte[] lsbmsb = getMSBLok(adr);

                 // Because getbyte takes its arguments from bit 7 down, passing f8 first puts F1
                 // in bit 0 and F8 in bit 7. The frame is prefix, low address byte, high address
                 // bits, function byte.
                 Integer f1 = lok.getFunktionINT(1);
                 Integer f2 = lok.getFunktionINT(2);
                 Integer f3 = lok.getFunktionINT(3);
                 Integer f4 = lok.getFunktionINT(4);
                 Integer f5 = lok.getFunktionINT(5);
                 Integer f6 = lok.getFunktionINT(6);
                 Integer f7 = lok.getFunktionINT(7);
                 Integer f8 = lok.getFunktionINT(8);

                byte[] fb2 = getbyte(f8,f7,f6,f5,f4,f3,f2,f1);

                 byte b1 = lsbmsb[0];
                 byte b2 = lsbmsb[1];
                 byte b3 = fb2[0];
                 byte[] b = new byte[]{XFunc[0],XFunc[1], b1,b2,b3};

                return b;
    }

    public byte[] get_XFuncX(lokklasse lok)
        {
                Integer adr = lok.getAdresseint();
                byte[] lsbmsb = getMSBLok(adr);

                 // Same layout as get_XFunc for F9 to F16, with F9 in bit 0.
                 Integer f1 = lok.getFunktionINT(9);
                 Integer f2 = lok.getFunktionINT(10);
                 Integer f3 = lok.getFunktionINT(11);
                 Integer f4 = lok.getFunktionINT(12);
                 Integer f5 = lok.getFunktionINT(13);
                 Integer f6 = lok.getFunktionINT(14);
                 Integer f7 = lok.getFunktionINT(15);
                 Integer f8 = lok.getFunktionINT(16);

                byte[] fb2 = getbyte(f8,f7,f6,f5,f4,f3,f2,f1);

                 byte b1 = lsbmsb[0];
                 byte b2 = lsbmsb[1];
                 byte b3 = fb2[0];
                 byte[] b = new byte[]{XFuncX[0],XFuncX[1], b1,b2,b3};

                return b;
    }

       public byte[] get_XFunc34(lokklasse lok)
        {
                Integer adr = lok.getAdresseint();
                byte[] lsbmsb = getMSBLok(adr);

                 // F17 to F24 form the fifth byte, with F17 in bit 0.
                 Integer f1 = lok.getFunktionINT(17);
                 Integer f2 = lok.getFunktionINT(18);
                 Integer f3 = lok.getFunktionINT(19);
                 Integer f4 = lok.getFunktionINT(20);
                 Integer f5 = lok.getFunktionINT(21);
                 Integer f6 = lok.getFunktionINT(22);
                 Integer f7 = lok.getFunktionINT(23);
                 Integer f8 = lok.getFunktionINT(24);

                byte[] fb2 = getbyte(f8,f7,f6,f5,f4,f3,f2,f1);

                Integer f11 = lok.getFunktionINT(25);
                 Integer f12 = lok.getFunktionINT(26);
                 Integer f13 = lok.getFunktionINT(27);
                 Integer f14 = lok.getFunktionINT(28);
           

                // F25 to F28 fill bits 0 to 3 of a sixth byte; the four zero arguments keep its
                // upper bits clear.
                byte[] fb3 = getbyte(0,0,0,0,f14,f13,f12,f11);

                 byte b1 = lsbmsb[0];
                 byte b2 = lsbmsb[1];
                 byte b3 = fb2[0];
                 byte b4 = fb3[0];
                 byte[] b = new byte[]{XFunc34[0],XFunc34[1], b1,b2,b3,b4};

                return b;
    }


        public byte[]get_XLok(lokklasse lok)
        {
                // parseInt throws NumberFormatException on a non-numeric speed step. A mode string
                // matching none of the cases below leaves speed at 0. Example: mode 28 with step
                // 10 reads listfs28[10] = 44.
                Integer speedr = Integer.parseInt(lok.getFS());
                Integer speed = 0;
                if (lok.getFahrstufenmode().equals("14")) {speed = listfs14[speedr];}
                if (lok.getFahrstufenmode().equals("27")) {speed = listfs27[speedr];}
                if (lok.getFahrstufenmode().equals("27a")) {speed = listfs27[speedr];}
                if (lok.getFahrstufenmode().equals("27A")) {speed = listfs27[speedr];}
                if (lok.getFahrstufenmode().equals("27b")) {speed = listfs27[speedr];}
                if (lok.getFahrstufenmode().equals("27B")) {speed = listfs27[speedr];}
                if (lok.getFahrstufenmode().equals("28")) {speed = listfs28[speedr];}
                // In 126-step mode no table is used; step n is sent as n+1, so that 1, the
                // emergency stop, is skipped as in the tables, and step 0 stays 0.
                if (lok.getFahrstufenmode().equals("126")) {speed = speedr == 0 ? 0 : speedr + 1;}

             Integer adr = lok.getAdresseint();

                byte[] lsbmsb = getMSBLok(adr);
              // Direction is parsed as a number, and only the value 1 sets its bit in getbyte.
              Integer richtung = Integer.parseInt(lok.getRichtung());
              Integer f0 = lok.getFunktionINT(0);
              Integer f4 = lok.getFunktionINT(4);
              Integer f3 = lok.getFunktionINT(3);
              Integer f2 = lok.getFunktionINT(2);
              Integer f1 = lok.getFunktionINT(1);
              // Bits 7 and 6 are always set, bit 5 is direction, bit 4 is F0 and bits 3 to 0 are
              // F4 to F1. Example: direction 1 with F0 and F1 on gives 128+64+32+16+1 = 241,
              // stored as byte -15.
              byte[] fb = getbyte(1,1,richtung,f0,f4,f3,f2,f1);

                   byte b1 = lsbmsb[0];
                   byte b2 = lsbmsb[1];
                   // Table values are at most 127, but the 126-step path can exceed that; byteValue
                   // keeps only the low 8 bits.
                   byte b3 = speed.byteValue();
                   byte b4 = fb[0];
                  // Six bytes: prefix, low address byte, high address bits, speed, then direction
                  // and functions.
                  byte[] b = new byte[]{XLok[0],XLok[1], b1,b2,b3,b4};

            return b;
        }


        // splits a locomotive address into low byte and high bits (8..13)
        public byte[] getMSBLok(Integer adresse)
        {
            // Takes each power of two from 8192 down to 256 at most once, setting the matching bit
            // in wert and leaving the remainder in adr. Example: 3000 takes 2048, 512 and 256,
            // leaving low byte 184 and wert 11, and 11*256+184 = 3000. Since no power is taken
            // twice, the split is exact only for addresses 0 to 16383.
            Integer wert = 0;
            Integer adr = adresse;

            if (adr >= 8192)
            {
              wert = wert + 32;
              adr = adr - 8192;
            }

             if (adr >= 4096)
            {
               wert = wert + 16;
               adr = adr - 4096;
            }

            if (adr >= 2048)
            {
                 wert = wert + 8;
                 adr = adr - 2048;
            }

            if (adr >= 1024)
            {
                wert = wert + 4;
                adr = adr - 1024;
            }

            if (adr >= 512)
            {
                 wert = wert + 2;

                 adr = adr - 512;
            }

             if (adr >= 256)
            {
                 wert = wert + 1;
                 adr = adr - 256;
            }

            // The cast turns low bytes 128 to 255 into negative values, which getMSBLokfrombyte
            // undoes with & 0xFF.
            return new byte[] {(byte) (adr & 0xFF),  (byte) (wert & 0xFF)};

        }



        // splits a turnout address into low byte and high bits (8..11)
        public byte[] getMSBWeiche(Integer adresse)
        {
             // Same scheme as getMSBLok with four high bits, exact for addresses 0 to 4095.
             // Example: 1500 takes 1024 and 256, giving low byte 220 and wert 5.
             Integer wert = 0;
            Integer adr = adresse;

            if (adr >= 2048)
            {
                 wert = wert + 8;

                 adr = adr - 2048;
            }

            if (adr >= 1024)
            {
                 wert = wert + 4;

                 adr = adr - 1024;
            }

             if (adr >= 512)
            {
                 wert = wert + 2;

                adr = adr - 512;
            }

            if (adr >= 256)
            {
                wert = wert + 1;

                 adr = adr - 256;
            }


            byte[] b = new byte[]{adr.byteValue(), wert.byteValue()};

        return b;
        }

        // packs eight 0/1 flags into one byte, b7 is the most significant bit
        public byte[] getbyte(Integer b7,Integer b6,Integer b5,Integer b4,Integer b3,Integer b2,Integer b1,Integer b0)
        {
             // Only an argument equal to 1 sets its bit; 0, 2 or any other number leaves it clear,
             // and null throws on unboxing. Example: getbyte(1,1,1,0,0,1,0,1) = 128+64+32+4+1 =
             // 229, returned as byte -27 in a one-element array.
             Integer wert = 0;
             if (b7 == 1) {wert = wert + 128;}
            if (b6 == 1) {wert = wert + 64;}
             if (b5 == 1) {wert = wert + 32;}
             if (b4 == 1) {wert = wert + 16;}
            if (b3 == 1) {wert = wert + 8;}
            if (b2 == 1) {wert = wert + 4;}
            if (b1 == 1) {wert = wert + 2;}
            if (b0 == 1) {wert = wert + 1;}
             byte[] b = new byte[]{wert.byteValue()};

            return b;
        }

         boolean isSet(ArrayList<Byte> bu,int indexbyte, int index)
           {
             // Wraps the single byte at indexbyte in a one-element array. index must therefore be
             // 0 to 7, since 8 or more makes byteIndex 1 and the array access throws. The byte is
             // sign-extended before the AND, but the mask keeps only the tested bit, so bit 7 of a
             // negative byte still reads as set.
             Byte[] b = new Byte[]{(bu.get(indexbyte))} ;

               // get the bit index within the byte
             int bitIndex = index % 8;
             // get the index within the array
             int byteIndex = index / 8;
             // bitMask = 0...001000
             int bitMask = 1 << (bitIndex);
             // Now check whether we have any bit "on" after performing an AND between the
            // resultant operand and the bitMask
            if ((b[byteIndex] & bitMask) > 0)
              {
                 return true;
              }
            else
              {
                 return false;
              }
         }

         String isSet2(ArrayList<Byte> bu,int indexbyte, int index)
           {
             // Same test as isSet, but returns the bit as the string "0" or "1".
             Byte[] b = new Byte[]{(bu.get(indexbyte))} ;

               // get the bit index within the byte
             int bitIndex = index % 8;
             // get the index within the array
             int byteIndex = index / 8;
             // bitMask = 0...001000
             Integer bitMask = 1 << (bitIndex);
             // Now check whether we have any bit "on" after performing an AND between the
            // resultant operand and the bitMask
            String r = "0";
             if ((b[byteIndex] & bitMask) > 0)
              {
                 r = "1";
              }
           return r;
         }

         public int get_Baudrate(String baud)
         {
             // Only these four exact strings are recognised. Any other text, including one with
             // spaces, falls back to 9600, and a null baud throws NullPointerException.
             if (baud.equals("4800") ) {return 4800;}
             if (baud.equals("9600") ) {return 9600;}
              if (baud.equals("19200") ) {return 19200;}
               if (baud.equals("38400") ) {return 38400;}
              return 9600;
         }

       

     }
