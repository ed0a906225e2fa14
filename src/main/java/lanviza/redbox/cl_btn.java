/*
 * Wraps one rectangular area. _initialize turns four float edges into an integer Rect, stores it
 * in _rec, and hands the same underlying android.graphics.Rect to the ABRegion _abr.
 * innerInitialize runs first, and its class_globals step replaces _abr and _rec with fresh
 * objects, so each _initialize call builds on new instances.
 */
package lanviza.redbox;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_btn extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.BA(_ba, this, htSubs, "lanviza.redbox.cl_btn");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", cl_btn.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public com.AB.ABExtDrawing.ABExtDrawing.ABRegion _abr = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rec = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public lanviza.redbox.main _main = null;
public lanviza.redbox.connector _connector = null;
public lanviza.redbox.numbers _numbers = null;
public lanviza.redbox.dateutils _dateutils = null;
public String  _class_globals() throws Exception{
_abr = new com.AB.ABExtDrawing.ABExtDrawing.ABRegion();
_rec = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,float _left1,float _top1,float _right1,float _bottom1) throws Exception{
innerInitialize(_ba);
// A separate wrapper is built here and only then assigned to _rec.
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _r = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_r.Initialize((int) (_left1),(int) (_top1),(int) (_right1),(int) (_bottom1));
_rec = _r;
// _abr is built from the object that _rec wraps, so this has to come after _rec is assigned.
_abr.Initialize3((android.graphics.Rect)(_rec.getObject()));
return "";
}
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
