/*
 * B4A class linking a cl_stwfeld with an integer address and a position value. _initialize stores
 * the given field by reference, so changes made through it are seen by every other holder of that
 * object.
 */
package testw.easycontrol;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_fs extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "testw.easycontrol.cl_fs");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", testw.easycontrol.cl_fs.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public testw.easycontrol.cl_stwfeld _feld = null;
public int _adresse = 0;
public int _lage = 0;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public testw.easycontrol.main _main = null;
public testw.easycontrol.connector _connector = null;
public String  _class_globals() throws Exception{
// This cl_stwfeld is replaced by the argument in _initialize.
_feld = new testw.easycontrol.cl_stwfeld();
_adresse = 0;
_lage = 0;
// _lage ends at -1 rather than 0 once the class globals have run, and _adresse stays 0 until some
// caller sets it.
_lage = (int) (-1);
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,testw.easycontrol.cl_stwfeld _fld) throws Exception{
innerInitialize(_ba);
_feld = _fld;
return "";
}
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
