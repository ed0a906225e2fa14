/*
 * Holds the settings of one field and the screen area it covers. _initialize copies its parameters
 * into public fields, then builds a rectangle at (_sx, _sy) and a region over that same rectangle.
 * Its only methods set this state up.
 */
package lanviza.redbox;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_stwfeld extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances and filled on the first innerInitialize, so later instances reuse
     * the reflection scan.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "lanviza.redbox.cl_stwfeld");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Runs _class_globals on every call, resetting every field to its default, which is why
        // _initialize assigns its parameters only after this step.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", lanviza.redbox.cl_stwfeld.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }
 public anywheresoftware.b4a.keywords.Common __c = null;
public int _posx = 0;
public int _posy = 0;
public int _adresse = 0;
public int _art = 0;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rec = null;
public com.AB.ABExtDrawing.ABExtDrawing.ABRegion _abr = null;
public int _invert = 0;
public String _hinweis = "";
public int _modul = 0;
public int _melder = 0;
public int _x = 0;
public int _y = 0;
public int _schaltdauer = 0;
public int _schaltzeit = 0;
public lanviza.redbox.cl_stwfeld _besitzerfeld = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public lanviza.redbox.main _main = null;
public lanviza.redbox.connector _connector = null;
public lanviza.redbox.numbers _numbers = null;
public lanviza.redbox.dateutils _dateutils = null;
public String  _class_globals() throws Exception{
_posx = 0;
_posy = 0;
_adresse = 0;
_art = 0;
_rec = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_abr = new com.AB.ABExtDrawing.ABExtDrawing.ABRegion();
_invert = 0;
_hinweis = "";
_modul = (int) (0);
_melder = (int) (0);
_x = 0;
_y = 0;
_schaltdauer = (int) (0);
// This default lasts only until _initialize, which overwrites it with its argument.
_schaltzeit = (int) (500);
// _initialize never sets this field, so it stays null unless assigned elsewhere; a second
// _initialize resets it to null.
_besitzerfeld = (lanviza.redbox.cl_stwfeld) (anywheresoftware.b4a.keywords.Common.Null);
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,int _posxe,int _posye,int _adressee,int _arte,int _sx,int _sy,int _szxy,int _invertt,String _hinweist,int _schaltdauert,int _schaltzeitt,int _modult,int _melderr) throws Exception{
innerInitialize(_ba);
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _reec = null;
_reec = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_posx = _posxe;
_posy = _posye;
_schaltdauer = _schaltdauert;
_schaltzeit = _schaltzeitt;
_adresse = _adressee;
_art = _arte;
// The rectangle is built from _x and _y, not from _posx and _posy.
_x = _sx;
_y = _sy;
_invert = _invertt;
_hinweis = _hinweist;
_modul = _modult;
_melder = _melderr;
// field area is twice as wide as it is high
_reec.Initialize(_x,_y,(int) (_x+_szxy*2),(int) (_y+_szxy));
// With _sx 10, _sy 20 and _szxy 30, the rectangle runs from (10,20) to (70,50).
_rec = _reec;
// The region is built from the Rect inside _rec, so it covers the same area; that Rect must exist
// first, which the preceding lines ensure.
_abr.Initialize3((android.graphics.Rect)(_rec.getObject()));
return "";
}
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Only records the sender and reports every sub as missing; this class's subs are reached through
// htSubs.
return BA.SubDelegator.SubNotFound;
}
}
