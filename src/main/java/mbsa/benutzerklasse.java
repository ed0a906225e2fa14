/*
 * Holds one connected user: name, numeric id, the clock time of creation as "HH:mm:ss" text, and
 * an address set through setIP, with plain getters and setters.
 */
package mbsa;

import java.text.SimpleDateFormat;
import java.util.Date;

public class benutzerklasse {
public String Name;
public int ID;
public String Angemeldet;
/**
 * Not set by the constructor, so it stays null until setIP is called.
 */
public String IP;
private SimpleDateFormat sdf;
	//constructors
	  public benutzerklasse(String name, int id) {
	    
    this.Name = name;
    this.ID = id;
    sdf = new SimpleDateFormat("HH:mm:ss");
	// Only the time of day is kept, with no date, so logins on different days at the same second
	// read alike.
	String time = sdf.format(new Date());
    this.Angemeldet = time;
	  }
	  //accessors
	  public String getName() {
	    return this.Name;
	  }
	  public void setName(String aValue) {
	    this.Name = aValue;
	  }
	  public int getID() {
	    return this.ID;
	  }
	  public void setID(int aValue) {
	    this.ID = aValue;
	  }	  
	  public String getAngemeldet() {
	    return this.Angemeldet;
	  }
	  public void setAngemeldet(String aValue) {
	    this.Angemeldet = aValue;
	  }
	  public String getIP() {
		    return this.IP;
		  }
	  public void setIP(String aValue) {
		    this.IP = aValue;
		  }
	
}
