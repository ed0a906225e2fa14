/*
 * Holds a text value _bezeichnung and an int _bild, which _initialize sets from its arguments
 * after innerInitialize has reset them to an empty string and 0.
 */
package lanviza.redbox;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_fu extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Builds the BA context only while ba is null, and loads the static htSubs table once for the
     * whole class. The class_globals step at the end runs on every call.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.BA(_ba, this, htSubs, "lanviza.redbox.cl_fu");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", cl_fu.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public String _bezeichnung = "";
public int _bild = 0;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public lanviza.redbox.main _main = null;
public lanviza.redbox.connector _connector = null;
public lanviza.redbox.numbers _numbers = null;
public lanviza.redbox.dateutils _dateutils = null;
public String  _class_globals() throws Exception{
_bezeichnung = "";
_bild = 0;
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,String _bezeichnung1,int _bild1) throws Exception{
innerInitialize(_ba);
_bezeichnung = _bezeichnung1;
_bild = _bild1;
return "";
}
/**
 * Stores the sender in BA.senderHolder and returns SubNotFound whatever the method name.
 */
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
