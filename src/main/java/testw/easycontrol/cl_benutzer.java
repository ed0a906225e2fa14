/*
 * B4A class holding a user's name, ip and login flag as strings, all set together through
 * _initialize.
 */
package testw.easycontrol;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_benutzer extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates this instance's BA only on the first call. It loads the sub table only once per
     * class, because htSubs is static and shared by all instances. It then runs _class_globals,
     * directly through reflection in shell mode or through raiseEvent2 otherwise.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "testw.easycontrol.cl_benutzer");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", testw.easycontrol.cl_benutzer.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _name = "";
public String _ip = "";
public String _angemeldet = "";
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public testw.easycontrol.main _main = null;
public testw.easycontrol.connector _connector = null;
public String  _class_globals() throws Exception{
_name = "";
_ip = "";
_angemeldet = "";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,String _nam,String _ipadr,String _angemeldet1) throws Exception{
// This resets the fields through _class_globals, so the arguments must be assigned after it or
// they would be cleared.
innerInitialize(_ba);
_name = _nam;
_ip = _ipadr;
_angemeldet = _angemeldet1;
return "";
}
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
