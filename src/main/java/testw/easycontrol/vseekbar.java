/*
 * Builds a bar-shaped value control from a base panel that holds a filled slider view, a caret
 * view, and a cover panel added last so it sits on top. A touch on the cover maps the finger
 * position to a value from 0 to _maxv, and SetValue sets a value from code. Both store the value
 * in _vpos and pass it to _setposition, which resizes the slider, moves the caret, and then calls
 * the sub named _barname plus "_ValueChanged" on _vmodule if that sub exists. The _vertical flag
 * given to _initialize fixes the orientation, and the layout methods branch on it.
 */
package testw.easycontrol;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class vseekbar extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.BA(_ba, this, htSubs, "testw.easycontrol.vseekbar");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", vseekbar.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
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
 * _vpos holds the last value from SetValue or a touch. SetValue stores it as given, without
 * clamping.
 */
public int _vpos = 0;
public int _h = 0;
public int _w = 0;
public int _maxv = 0;
/**
 * _d is the caret's thickness in pixels: its height on a vertical bar and its width on a
 * horizontal one.
 */
public int _d = 0;
public Object _vmodule = null;
public anywheresoftware.b4a.objects.PanelWrapper _base = null;
public anywheresoftware.b4a.objects.PanelWrapper _cover = null;
public String _barname = "";
public boolean _visi = false;
public boolean _vertical = false;
public testw.easycontrol.cl_regler _clregler = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public testw.easycontrol.main _main = null;
public testw.easycontrol.connector _connector = null;
public String  _class_globals() throws Exception{
_dr1 = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_dr2 = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_dr3 = new anywheresoftware.b4a.objects.drawable.GradientDrawable();
_c1 = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_c2 = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_c3 = new anywheresoftware.b4a.objects.drawable.ColorDrawable();
_slider = new anywheresoftware.b4a.objects.ImageViewWrapper();
_caret = new anywheresoftware.b4a.objects.ImageViewWrapper();
_vpos = (int) (0);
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
_clregler = new testw.easycontrol.cl_regler();
return "";
}
public boolean  _cover_touch(int _action,float _x,float _y) throws Exception{
int _v = 0;
// map the touch position onto a value between 0 and maxv
if (_vertical) { 
// Vertical bars count from the bottom. With _h 200 and _maxv 100, y 50 gives (1-0.25)*100 = 75. A
// y beyond the panel, such as 250, gives -25, which the next line clamps to 0.
_v = (int) ((1-_y/(double)_h)*_maxv);
_v = (int) (__c.Max(__c.Min(_v,_maxv),0));
_vpos = _v;
_setposition(_v,__c.True);
return __c.True;
 };
// Horizontal bars count from the left: with _w 300 and _maxv 100, x 150 gives 50. The action code
// is never checked, so down, move and up all set the value.
_v = (int) ((_x*_maxv)/(double)_w);
_v = (int) (__c.Max(__c.Min(_v,_maxv),0));
_vpos = _v;
_setposition(_v,__c.True);
return __c.True;
}
/**
 * Returns the last value set through SetValue or by a touch.
 */
public int  _getvalue() throws Exception{
return _vpos;
}
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _vmodule1,String _name,int _width,int _height,int _maxvalue1,boolean _vertical1) throws Exception{
innerInitialize(_ba);
_vmodule = _vmodule1;
_barname = _name;
_h = _height;
_w = _width;
_maxv = _maxvalue1;
_vertical = _vertical1;
if (_vertical) { 
// The caret is 20 dip thick, starts centred along the bar's length, and spans the bar's full
// width.
_d = __c.DipToCurrent((int) (20));
_base.Initialize(ba,"");
_slider.Initialize(ba,"");
_base.AddView((android.view.View)(_slider.getObject()),(int) (0),(int) (0),_w,_h);
_caret.Initialize(ba,"");
_base.AddView((android.view.View)(_caret.getObject()),(int) (0),(int) (_h/(double)2-_d/(double)2),_w,_d);
_cover.Initialize(ba,"cover");
// The cover is added last so it sits above the slider and caret. Its event prefix "cover" routes
// its touches to _cover_touch.
_base.AddView((android.view.View)(_cover.getObject()),(int) (0),(int) (0),_w,_h);
 }else {
_d = __c.DipToCurrent((int) (20));
_base.Initialize(ba,"");
_slider.Initialize(ba,"");
_base.AddView((android.view.View)(_slider.getObject()),(int) (0),(int) (0),_w,_h);
_caret.Initialize(ba,"");
_base.AddView((android.view.View)(_caret.getObject()),(int) (_w/(double)2-_d/(double)2),(int) (0),_d,_h);
_cover.Initialize(ba,"cover");
_base.AddView((android.view.View)(_cover.getObject()),(int) (0),(int) (0),_w,_h);
 };
_setcolors(__c.Colors.Black,__c.Colors.White,__c.Colors.Yellow,__c.Colors.White);
return "";
}
public String  _setcaretheight(int _height) throws Exception{
// Only vertical bars have a caret height to change; a horizontal bar returns at once.
if (_vertical==__c.False) { 
if (true) return "";};
_d = _height;
_caret.setHeight(_d);
// Centres the caret on the slider's top edge, clamped into 0 to _h-_d. With _h 200, a slider top
// of 100 and _d 20, this gives 90; a slider top of 5 gives -5, which is clamped to 0.
_caret.setTop((int) (__c.Max(__c.Min(_slider.getTop()-_d/(double)2,_h-_d),0)));
return "";
}
public String  _setcaretwidth(int _width) throws Exception{
// Only horizontal bars take a caret width; a vertical bar returns at once.
if (_vertical) { 
if (true) return "";};
_d = _width;
_caret.setWidth(_d);
// Centres the caret on the slider's right end, clamped into 0 to _w-_d: with _w 300, a slider
// width of 150 and _d 20, this gives 140.
_caret.setLeft((int) (__c.Max(__c.Min(_w-_d,_slider.getWidth()-_d/(double)2),0)));
return "";
}
public String  _setcolors(int _borc,int _backc,int _sliderc,int _caretc) throws Exception{
int[] _cols = null;
// The base gradient runs border, fill, border across the bar's thickness (LEFT_RIGHT on a vertical
// bar, TOP_BOTTOM on a horizontal one). The caret's gradient runs the other way, across its own
// thickness.
if (_vertical) { 
_cols = new int[]{_borc,_backc,_borc};
_dr1.Initialize((android.graphics.drawable.GradientDrawable.Orientation) (BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"LEFT_RIGHT")),_cols);
_base.setBackground((android.graphics.drawable.Drawable)(_dr1.getObject()));
_cols = new int[]{_borc,_sliderc,_borc};
_dr2.Initialize((android.graphics.drawable.GradientDrawable.Orientation) (BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"LEFT_RIGHT")),_cols);
_c2.Initialize(__c.Colors.Yellow,(int) (0));
// The slider's background is _c2, a plain Colors.Yellow drawable with corner radius 0.
_slider.setBackground((android.graphics.drawable.Drawable)(_c2.getObject()));
_cols = new int[]{_borc,_caretc,_borc};
_dr3.Initialize((android.graphics.drawable.GradientDrawable.Orientation) (BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM")),_cols);
_c3.Initialize(__c.Colors.Yellow,(int) (0));
_caret.setBackground((android.graphics.drawable.Drawable)(_dr3.getObject()));
 }else {
_cols = new int[]{_borc,_backc,_borc};
_dr1.Initialize((android.graphics.drawable.GradientDrawable.Orientation) (BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM")),_cols);
_base.setBackground((android.graphics.drawable.Drawable)(_dr1.getObject()));
_cols = new int[]{_borc,_sliderc,_borc};
_dr2.Initialize((android.graphics.drawable.GradientDrawable.Orientation) (BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"TOP_BOTTOM")),_cols);
_c2.Initialize(__c.Colors.Yellow,(int) (0));
_slider.setBackground((android.graphics.drawable.Drawable)(_c2.getObject()));
_cols = new int[]{_borc,_caretc,_borc};
_dr3.Initialize((android.graphics.drawable.GradientDrawable.Orientation) (BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class,"LEFT_RIGHT")),_cols);
_c3.Initialize(__c.Colors.Yellow,(int) (0));
_caret.setBackground((android.graphics.drawable.Drawable)(_dr3.getObject()));
 };
return "";
}
public String  _setmaxvalue(int _max) throws Exception{
// Only the stored maximum changes. The slider is redrawn at the new scale on the next SetValue or
// touch.
_maxv = _max;
return "";
}
public String  _setposition(int _v,boolean _change) throws Exception{
if (_vertical) { 
// The slider fills from the bottom. With _h 200, _maxv 100 and _v 75, it gets height 150 and top
// 50, and with _d 20 the caret top of 40 already lies within 0 to 180, so it stays 40.
_slider.setHeight((int) (__c.Max(__c.Min(_h*(_v)/(double)_maxv,_h),0)));
_slider.setTop((int) (_h-_slider.getHeight()));
_caret.setTop((int) (__c.Max(__c.Min(_slider.getTop()-_d/(double)2,_h-_d),0)));
_base.Invalidate();
// _change is True for touches and False for SetValue. The callback gets the value exactly as
// passed, so SetValue(150) with _maxv 100 shows a full slider but reports 150.
if (__c.SubExists(ba,_vmodule,_barname+"_ValueChanged")) { 
__c.CallSubNew3(ba,_vmodule,_barname+"_ValueChanged",(Object)(_v),(Object)(_change));};
 }else {
_slider.setWidth((int) (__c.Max(__c.Min(_w*(_v)/(double)_maxv,_w),0)));
_caret.setLeft((int) (__c.Max(__c.Min(_w-_d,_slider.getWidth()-_d/(double)2),0)));
_base.Invalidate();
if (__c.SubExists(ba,_vmodule,_barname+"_ValueChanged")) { 
__c.CallSubNew3(ba,_vmodule,_barname+"_ValueChanged",(Object)(_v),(Object)(_change));};
 };
return "";
}
public String  _setvalue(int _v) throws Exception{
_vpos = _v;
_setposition(_vpos,__c.False);
return "";
}
public String  _setvis(boolean _vs) throws Exception{
// _visi mirrors the last value set here, and _vis returns it without querying the view.
_visi = _vs;
_base.setVisible(_visi);
return "";
}
public boolean  _vis() throws Exception{
return _visi;
}
public anywheresoftware.b4a.objects.ConcreteViewWrapper  _asview() throws Exception{
// Callers add this wrapper of the base panel to their layout, and the slider, caret and cover come
// along as its children.
return (anywheresoftware.b4a.objects.ConcreteViewWrapper)(anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_base.getObject())));
}
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
