/*
 * Holds one record of an address, state code, format and lock flag, all kept as strings. It can
 * turn the state code into a label and build a semicolon-separated line from the address, state
 * and lock.
 */
package mbsa;

public class weichenklasse {
    //Attribute
	public String Adresse;
	public String Color;
	public String Format;
    /**
     * The lock value starts as "0" until setSperre changes it, and it is sent as the last field of
     * Senden_Client.
     */
    public String Sperre="0";


    public weichenklasse( String ind, String col, String format) {
        this.Adresse = ind;
        this.Color = col;
        this.Format = format;
    }
    public String getColor(){
        return this.Color;
    }
    public String getColor2(){
        // Maps state codes 0, 1, 3 and 4 to labels, and any other code, e.g. "2", returns "???2".
        // It calls equals on Color, so a null Color throws NullPointerException.
        if(this.Color.equals("0"))return "Abzweig";
        else if(this.Color.equals("1"))return "Gerade";
        else if(this.Color.equals("3"))return "Abzweig2";
        else if(this.Color.equals("4"))return "Gerade2";
        else return "???"+this.Color;
    }
    public String getSperre(){
        return this.Sperre;
    }
    public String getFormat(){
        return this.Format;
    }
    public String getAdresse(){
        return this.Adresse;
    }
    public void setAdresse( String aValue ) {
        this.Adresse = aValue;
    }
    public void setColor( String aValue ) {
        this.Color = aValue;
    }
    public void setFormat( String aValue ) {
        this.Format = aValue;
    }
    public void setSperre( String aValue ) {
        this.Sperre = aValue;
    }

    public String Senden_Client(){
        // Example: address "12", color "1" and lock "0" give "weiche;12;1;0". Format is left out.
        return "weiche;"+this.Adresse+";"+this.Color+";"+this.Sperre;
    }
    
}
