/*
 * Stores one entry's address, format, raw position code and lock value as strings. It turns the
 * code into a readable label and builds the semicolon-separated line returned by Senden_Client.
 */
package redbox;

public class weichenklasse {
    public String  Color;
    public String Format;
    public String Adresse;
    public String  Sperre ="0";

    public  weichenklasse(String ind,String col,String  format){

          Adresse = ind;
          Color = col;
          Format = format;
    }

    public String getColor(){
    return Color;
    }
    public String getColor2(){
    // Codes 0, 1, 3 and 4 map to labels; any other code comes back with a prefix, so "2" becomes
    // "???2".
    if(Color.equals("0")){
        return "Abzweig";
    }
    if(Color.equals("1")){
     return "Gerade";
     }
     if(Color.equals("3")){
      return "Abzweig2";
      }
      if(Color.equals("4")){
       return "Gerade2";
       }

     return "???"+ Color;
    }

    public String getSperre(){
       return Sperre;
    }
    public String getFormat(){
    return Format;}
    public String getAdresse(){
        return Adresse;
     }
    public void setAdresse(String aValue){
            Adresse = aValue ;}
     public void setColor(String aValue){
          Color = aValue;}
      public void setFormat(String aValue){
            Format = aValue ;}

      public void setSperre(String aValue){
            Sperre = aValue ;}
    /**
     * With address "12", code "1" and the default lock "0", this returns "weiche;12;1;0".
     */
    public String Senden_Client(){
        return "weiche;"+Adresse+";"+Color+";"+Sperre;
    }

}
