/*
 * B4A class holding a rectangle and an ABRegion built from it. _class_globals creates both
 * objects. _initialize then builds a new integer rectangle from float bounds, replaces _rec with
 * it, and initializes the existing region from the underlying android.graphics.Rect.
 */
package testw.easycontrol;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_btn extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "testw.easycontrol.cl_btn");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", testw.easycontrol.cl_btn.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public com.AB.ABExtDrawing.ABExtDrawing.ABRegion _abr = null;
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rec = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public testw.easycontrol.main _main = null;
public testw.easycontrol.connector _connector = null;
public String  _class_globals() throws Exception{
_abr = new com.AB.ABExtDrawing.ABExtDrawing.ABRegion();
_rec = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
return "";
}
/**
 * The float bounds are truncated to int, so 10.9 becomes 10. They are passed in the order left,
 * top, right, bottom, which is the order Initialize receives them.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,float _left1,float _top1,float _right1,float _bottom1) throws Exception{
innerInitialize(_ba);
com.AB.ABExtDrawing.ABExtDrawing.ABRegion _abr2 = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rec2 = null;
// A new rectangle is made on each call, so a _rec fetched before re-initialization keeps its old
// bounds.
_rec2 = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_rec2.Initialize((int) (_left1),(int) (_top1),(int) (_right1),(int) (_bottom1));
_rec = _rec2;
// _abr is the object created by _class_globals during innerInitialize, so innerInitialize must run
// first or this call would hit a null _abr.
_abr.Initialize3((android.graphics.Rect)(_rec.getObject()));
return "";
}
/**
 * Records the sender and returns SubNotFound for every name, so no sub of this class can be
 * reached through this delegate.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
