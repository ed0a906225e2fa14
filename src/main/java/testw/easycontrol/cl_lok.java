/*
 * B4A class holding one item's settings: address, format, speed, label, two integer ids, a
 * traction string, direction and value integers, and three int arrays. _initialize fills these
 * from its arguments after innerInitialize has reset everything through _class_globals.
 */
package testw.easycontrol;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_lok extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "testw.easycontrol.cl_lok");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", testw.easycontrol.cl_lok.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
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
public int _idlistview = 0;
public String _traktion = "";
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public testw.easycontrol.main _main = null;
public testw.easycontrol.connector _connector = null;
public String  _class_globals() throws Exception{
// Each array has 29 slots, indices 0 to 28, and every slot starts at 0.
_f = new int[(int) (29)];
_bilder = new int[(int) (29)];
_fdauer = new int[(int) (29)];
// _richtung and _v are not parameters of _initialize, so they stay 0 after it runs.
_richtung = 0;
_v = 0;
_adresse = 0;
_format = "";
_speed = "";
_bezeichnung = "";
_idsql = 0;
_idlistview = 0;
// The "?" default lasts only until _initialize, which always overwrites _traktion with its
// argument, even when that argument is null.
_traktion = "?";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,int _adresse1,String _format1,String _speed1,String _bezeichnung1,int _idsql1,int _idlistview1,String _traktion1) throws Exception{
innerInitialize(_ba);
int[] _f1 = null;
int[] _bilder1 = null;
int[] _fdauer1 = null;
// New zeroed arrays replace the ones from _class_globals, so an array taken from this object
// earlier is no longer the one it uses.
_f1 = new int[(int) (29)];
_bilder1 = new int[(int) (29)];
_fdauer1 = new int[(int) (29)];
_f = _f1;
_bilder = _bilder1;
_fdauer = _fdauer1;
_adresse = _adresse1;
_format = _format1;
_speed = _speed1;
_bezeichnung = _bezeichnung1;
_idsql = _idsql1;
_idlistview = _idlistview1;
_traktion = _traktion1;
return "";
}
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
