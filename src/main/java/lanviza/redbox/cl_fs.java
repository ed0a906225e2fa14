/*
 * Pairs a cl_stwfeld reference with two integers, _adresse and _lage. _initialize stores the
 * caller's cl_stwfeld object itself in _feld, so the caller and this instance share it. _adresse
 * and _lage keep their class_globals defaults of 0 and -1, because _initialize takes no value for
 * them.
 */
package lanviza.redbox;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_fs extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Sets up like the other classes: one BA per instance, one htSubs table per class, then a
     * class_globals reset on every call.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.BA(_ba, this, htSubs, "lanviza.redbox.cl_fs");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", cl_fs.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public lanviza.redbox.cl_stwfeld _feld = null;
public int _adresse = 0;
public int _lage = 0;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public lanviza.redbox.main _main = null;
public lanviza.redbox.connector _connector = null;
public lanviza.redbox.numbers _numbers = null;
public lanviza.redbox.dateutils _dateutils = null;
public String  _class_globals() throws Exception{
// The cl_stwfeld created here is replaced by _fld, because _initialize assigns it after this
// reset.
_feld = new lanviza.redbox.cl_stwfeld();
_adresse = 0;
// _lage starts at -1 rather than 0, so a fresh instance reads -1 until the field is assigned from
// outside.
_lage = (int) (-1);
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,lanviza.redbox.cl_stwfeld _fld) throws Exception{
innerInitialize(_ba);
_feld = _fld;
return "";
}
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
