/*
 * B4A class storing a label string with integer x and y coordinates, filled in by _initialize
 * after innerInitialize has reset them to empty and zero.
 */
package testw.easycontrol;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_fu extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "testw.easycontrol.cl_fu");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", testw.easycontrol.cl_fu.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _bezeichnung = "";
public int _x = 0;
public int _y = 0;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public testw.easycontrol.main _main = null;
public testw.easycontrol.connector _connector = null;
public String  _class_globals() throws Exception{
_bezeichnung = "";
_x = 0;
_y = 0;
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,String _bezeichnung1,int _x1,int _y1) throws Exception{
// This call must come before the assignments because it runs _class_globals, which would put
// _bezeichnung back to "" and _x and _y back to 0.
innerInitialize(_ba);
_bezeichnung = _bezeichnung1;
_x = _x1;
_y = _y1;
return "";
}
/**
 * Records the sender and always returns SubNotFound, so this class offers no sub to name-based
 * calls.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
