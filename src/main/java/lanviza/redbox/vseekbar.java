/*
 * Builds a slider control from a base panel holding three child views: a fill view, a caret view
 * and, added last so it sits on top, a touch-catching cover panel. initialize must run first; it
 * creates and sizes the views and applies default colors through setcolors. Touches on the cover
 * are turned into a value in 0..maxv, stored in vpos and passed to setposition. setvalue takes the
 * same path from code. setposition resizes the fill, moves the caret and calls
 * <barname>_ValueChanged on the module given at initialize. The vertical flag set at initialize
 * decides everywhere whether the fill grows upward along the height or rightward along the width.
 */
package lanviza.redbox;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class vseekbar extends  B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so it is shared by every instance; it is filled on the first instance's
     * initialization and reused after that.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "lanviza.redbox.vseekbar");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", lanviza.redbox.vseekbar.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false, new Object[0]);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.drawable.GradientDrawable _dr1 = null;
public anywheresoftware.b4a.objects.drawable.GradientDrawable _dr2 = null;
public anywheresoftware.b4a.objects.drawable.GradientDrawable _dr3 = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _c1 = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _c2 = null;
public anywheresoftware.b4a.objects.drawable.ColorDrawable _c3 = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _slider = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _caret = null;
/**
 * Holds the last value from a touch or from setvalue; calling setposition directly does not change
 * it, so getvalue would not reflect that call.
 */
public int _vpos = 0;
public int _h = 0;
public int _w = 0;
public int _maxv = 0;
/**
 * Caret thickness in pixels: its height in vertical mode and its width in horizontal mode.
 */
public int _d = 0;
/**
 * Module that receives the <barname>_ValueChanged callback.
 */
public Object _vmodule = null;
public anywheresoftware.b4a.objects.PanelWrapper _base = null;
public anywheresoftware.b4a.objects.PanelWrapper _cover = null;
public String _barname = "";
public boolean _visi = false;
public boolean _vertical = false;
public lanviza.redbox.cl_regler _clregler = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public lanviza.redbox.main _main = null;
public lanviza.redbox.connector _connector = null;
public lanviza.redbox.numbers _numbers = null;
public lanviza.redbox.dateutils _dateutils = null;
public anywheresoftware.b4a.objects.ConcreteViewWrapper  _asview() throws Exception{
 // Returns the base panel, which holds every child view, so the caller can add the whole control
 // to a layout.
 if (true) return (anywheresoftware.b4a.objects.ConcreteViewWrapper) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(),(android.view.View)(_base.getObject())));
 return null;
}
public String  _class_globals() throws Exception{
_dr1 = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_dr2 = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_dr3 = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_c1 = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_c2 = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_c3 = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_slider = new anywheresoftware.b4a.objects.ImageViewWrapper();
_caret = new anywheresoftware.b4a.objects.ImageViewWrapper();
_vpos = 0;
_h = 0;
_w = 0;
_maxv = 0;
_d = 0;
_vmodule = new Object();
_base = new anywheresoftware.b4a.objects.PanelWrapper();
_cover = new anywheresoftware.b4a.objects.PanelWrapper();
_barname = "";
_visi = false;
_vertical = false;
_clregler = new lanviza.redbox.cl_regler();
return "";
}
public boolean  _cover_touch(int _action,float _x,float _y) throws Exception{
int _v = 0;
 // map the touch coordinate to a value in 0..maxv
if (_vertical) { 
_v = 0;
// Top of the bar is maxv: with h=200, y=50 and maxv=100 the value is (1-0.25)*100 = 75.
_v = (int) ((1-(_y/(double)_h))*_maxv);
_v = (int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_v,_maxv),0));
// This passes true for user and, like setvalue, stores the value in vpos for getvalue.
_vpos = _v;
_setposition(_v,anywheresoftware.b4a.keywords.Common.True);
if (true) return anywheresoftware.b4a.keywords.Common.True;
 }else {
_v = 0;
// With w=300, x=150 and maxv=100 the value is 50; touches beyond either edge are clamped to 0 or
// maxv on the next line.
_v = (int) ((_x*_maxv)/(double)_w);
_v = (int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_v,_maxv),0));
_vpos = _v;
_setposition(_v,anywheresoftware.b4a.keywords.Common.True);
// Returning true for every action keeps down, move and up events coming, so dragging updates the
// value continuously.
if (true) return anywheresoftware.b4a.keywords.Common.True;
 };
if (true) return anywheresoftware.b4a.keywords.Common.True;
return false;
}
public int  _getvalue() throws Exception{
if (true) return _vpos;
return 0;
}
/**
 * width and height are in pixels and set the size of every child view; maxvalue1 is the top of
 * the value range.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _vmodule1,String _name,int _width,int _height,int _maxvalue1,boolean _vertical1) throws Exception{
innerInitialize(_ba);
_vmodule = _vmodule1;
_barname = _name;
_h = _height;
_w = _width;
_maxv = _maxvalue1;
_vertical = _vertical1;
if (_vertical) { 
// 20 dip converted to pixels; the caret starts centered, so with h=200 and d=40 its top is 80.
_d = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20));
_base.Initialize(ba,"");
_slider.Initialize(ba,"");
_base.AddView((android.view.View)(_slider.getObject()),(int) (0),(int) (0),_w,_h);
_caret.Initialize(ba,"");
_base.AddView((android.view.View)(_caret.getObject()),(int) (0),(int) (_h/(double)2-_d/(double)2),_w,_d);
// Only the cover gets the "cover" event prefix, so its touches reach cover_touch; the fill and
// caret have no events.
_cover.Initialize(ba,"cover");
_base.AddView((android.view.View)(_cover.getObject()),(int) (0),(int) (0),_w,_h);
 }else {
_d = anywheresoftware.b4a.keywords.Common.DipToCurrent((int) (20));
_base.Initialize(ba,"");
_slider.Initialize(ba,"");
_base.AddView((android.view.View)(_slider.getObject()),(int) (0),(int) (0),_w,_h);
_caret.Initialize(ba,"");
_base.AddView((android.view.View)(_caret.getObject()),(int) (_w/(double)2-_d/(double)2),(int) (0),_d,_h);
_cover.Initialize(ba,"cover");
_base.AddView((android.view.View)(_cover.getObject()),(int) (0),(int) (0),_w,_h);
 };
// Defaults are a dark gray border, white background, green fill and white caret.
_setcolors(anywheresoftware.b4a.keywords.Common.Colors.DarkGray,anywheresoftware.b4a.keywords.Common.Colors.White,anywheresoftware.b4a.keywords.Common.Colors.Green,anywheresoftware.b4a.keywords.Common.Colors.White);
return "";
}
public String  _setcaretheight(int _height) throws Exception{
if (_vertical) { 
_d = _height;
_caret.setHeight(_d);
// Only applies in vertical mode; the caret is re-centered on the fill's top edge and kept within
// 0..h-d, just as in setposition.
_caret.setTop((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_slider.getTop()-_d/(double)2,_h-_d),0)));
 };
return "";
}
public String  _setcaretwidth(int _width) throws Exception{
if (_vertical==anywheresoftware.b4a.keywords.Common.False) { 
_d = _width;
_caret.setWidth(_d);
// Only applies in horizontal mode; with w=300, a 150 px fill and d=40 the caret's left is 130,
// kept within 0..260.
_caret.setLeft((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_w-_d,_slider.getWidth()-_d/(double)2),0)));
 };
return "";
}
public String  _setcolors(int _borc,int _backc,int _sliderc,int _caretc) throws Exception{
int[] _cols = null;
if (_vertical) { 
_cols = new int[(int) (3)];
// Each gradient has three stops with the border color on both sides, so it shades across the bar's
// thickness: left-right for a vertical bar and top-bottom for a horizontal one.
_cols = new int[]{_borc,_backc,_borc};
_dr1.Initialize((android.graphics.drawable.GradientDrawable.Orientation)(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"LEFT_RIGHT")),(int[])(_cols));
_base.setBackground((android.graphics.drawable.Drawable)(_dr1.getObject()));
_cols = new int[]{_borc,_sliderc,_borc};
_dr2.Initialize((android.graphics.drawable.GradientDrawable.Orientation)(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"LEFT_RIGHT")),(int[])(_cols));
_c2.Initialize(anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (0));
// The fill's background comes from c2, a plain color drawable.
_slider.setBackground((android.graphics.drawable.Drawable)(_c2.getObject()));
_cols = new int[]{_borc,_caretc,_borc};
// The caret gradient runs across its thin side, perpendicular to the bar's.
_dr3.Initialize((android.graphics.drawable.GradientDrawable.Orientation)(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM")),(int[])(_cols));
_c3.Initialize(anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (0));
_caret.setBackground((android.graphics.drawable.Drawable)(_dr3.getObject()));
_caret.setBackground((android.graphics.drawable.Drawable)(_dr3.getObject()));
 }else {
_cols = new int[(int) (3)];
_cols = new int[]{_borc,_backc,_borc};
_dr1.Initialize((android.graphics.drawable.GradientDrawable.Orientation)(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM")),(int[])(_cols));
_base.setBackground((android.graphics.drawable.Drawable)(_dr1.getObject()));
_cols = new int[]{_borc,_sliderc,_borc};
_dr2.Initialize((android.graphics.drawable.GradientDrawable.Orientation)(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM")),(int[])(_cols));
_c2.Initialize(anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (0));
_slider.setBackground((android.graphics.drawable.Drawable)(_c2.getObject()));
_cols = new int[]{_borc,_caretc,_borc};
_dr3.Initialize((android.graphics.drawable.GradientDrawable.Orientation)(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"LEFT_RIGHT")),(int[])(_cols));
_c3.Initialize(anywheresoftware.b4a.keywords.Common.Colors.Yellow,(int) (0));
_caret.setBackground((android.graphics.drawable.Drawable)(_dr3.getObject()));
 };
return "";
}
public String  _setmaxvalue(int _max) throws Exception{
// Only stores the new top of the range; the views keep their old size until the next setposition,
// for example through setvalue.
_maxv = _max;
return "";
}
/**
 * Moves the fill and the caret for value v and then raises <barname>_ValueChanged(v, user) on
 * vmodule, but only if that sub exists there.
 */
public String  _setposition(int _v,boolean _user) throws Exception{
if (_vertical) { 
// The fill height scales with v/maxv and is clamped to 0..h; with h=200, v=75 and maxv=100 it is
// 150 px.
_slider.setHeight((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min((_h*_v)/(double)_maxv,_h),0)));
// The fill is anchored to the bottom: a 150 px fill in a 200 px bar has top 50, and with d=40 the
// caret's top becomes 30.
_slider.setTop((int) (_h-_slider.getHeight()));
_caret.setTop((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_slider.getTop()-_d/(double)2,_h-_d),0)));
_base.Invalidate();
// The handler name is built from barname on each call, and a missing handler is skipped without
// error.
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_vmodule,_barname+"_ValueChanged")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_vmodule,_barname+"_ValueChanged",(Object)(_v),(Object)(_user));
if (true) return "";
 };
 }else {
// The fill keeps its left edge at 0 and grows rightward, so only its width changes.
_slider.setWidth((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min((_w*_v)/(double)_maxv,_w),0)));
_caret.setLeft((int) (anywheresoftware.b4a.keywords.Common.Max(anywheresoftware.b4a.keywords.Common.Min(_w-_d,_slider.getWidth()-_d/(double)2),0)));
_base.Invalidate();
if (anywheresoftware.b4a.keywords.Common.SubExists(ba,_vmodule,_barname+"_ValueChanged")) { 
anywheresoftware.b4a.keywords.Common.CallSubNew3(ba,_vmodule,_barname+"_ValueChanged",(Object)(_v),(Object)(_user));
if (true) return "";
 };
 };
return "";
}
/**
 * It passes user=false so handlers can tell changes made in code from touches.
 */
public String  _setvalue(int _v) throws Exception{
_vpos = _v;
_setposition(_vpos,anywheresoftware.b4a.keywords.Common.False);
return "";
}
public String  _setvis(boolean _vs) throws Exception{
_visi = _vs;
// Hiding the base panel hides all of its children; vis returns this stored flag rather than
// reading the view.
_base.setVisible(_visi);
return "";
}
public boolean  _vis() throws Exception{
if (true) return _visi;
return false;
}
/**
 * Dispatches nothing itself: it records the sender and reports SubNotFound for every name.
 */
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
