/*
 * Holds three string values for one entry, _name, _ip and _angemeldet, which _initialize sets
 * together. _initialize must call innerInitialize first, because its class_globals step resets all
 * three to empty strings. The arguments are assigned only after that reset, so a new instance ends
 * up holding exactly the strings passed in.
 */
package lanviza.redbox;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_benutzer extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates the BA context only while ba is null, and fills the static htSubs method table only
     * for the first instance, which later instances then reuse. Every call ends by rerunning
     * class_globals.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.BA(_ba, this, htSubs, "lanviza.redbox.cl_benutzer");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", cl_benutzer.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public String _name = "";
public String _ip = "";
public String _angemeldet = "";
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public lanviza.redbox.main _main = null;
public lanviza.redbox.connector _connector = null;
public lanviza.redbox.numbers _numbers = null;
public lanviza.redbox.dateutils _dateutils = null;
public String  _class_globals() throws Exception{
_name = "";
_ip = "";
_angemeldet = "";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,String _nam,String _ipadr,String _angemeldet1) throws Exception{
innerInitialize(_ba);
_name = _nam;
_ip = _ipadr;
_angemeldet = _angemeldet1;
return "";
}
/**
 * Stores the sender in BA.senderHolder and returns SubNotFound for every method name.
 */
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
