/*
 * Holds the values for one entry: an address, format, speed, label, two ids and _traktion, all
 * passed to _initialize. It also holds three parallel int arrays _f, _bilder and _fdauer, with 29
 * slots each (indices 0 to 28). _initialize reallocates all three arrays, so every initialized
 * instance starts with zeroed slots. _richtung and _v stay at the 0 that class_globals gives them.
 */
package lanviza.redbox;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_lok extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.BA(_ba, this, htSubs, "lanviza.redbox.cl_lok");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", cl_lok.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Read in step with _bilder and _fdauer; all three arrays have length 29.
 */
public int[] _f = null;
public int[] _bilder = null;
public int[] _fdauer = null;
public int _richtung = 0;
public int _v = 0;
public int _adresse = 0;
public String _format = "";
public String _speed = "";
public String _bezeichnung = "";
public int _idsql = 0;
/**
 * _idsql and _idlistview are stored exactly as given, with no lookup or check here.
 */
public int _idlistview = 0;
public String _traktion = "";
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public lanviza.redbox.main _main = null;
public lanviza.redbox.connector _connector = null;
public lanviza.redbox.numbers _numbers = null;
public lanviza.redbox.dateutils _dateutils = null;
public String  _class_globals() throws Exception{
_f = new int[(int) (29)];
_bilder = new int[(int) (29)];
_fdauer = new int[(int) (29)];
_richtung = 0;
_v = 0;
_adresse = 0;
_format = "";
_speed = "";
_bezeichnung = "";
_idsql = 0;
_idlistview = 0;
_traktion = "?";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,int _adresse1,String _format1,String _speed1,String _bezeichnung1,int _idsql1,int _idlistview1,String _traktion1) throws Exception{
innerInitialize(_ba);
// These fresh arrays replace the ones class_globals has just built. Using an index of 29 or more
// throws ArrayIndexOutOfBoundsException.
_f = new int[(int) (29)];
_bilder = new int[(int) (29)];
_fdauer = new int[(int) (29)];
_adresse = _adresse1;
_format = _format1;
_speed = _speed1;
_bezeichnung = _bezeichnung1;
_idsql = _idsql1;
_idlistview = _idlistview1;
_traktion = _traktion1;
return "";
}
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
