/*
 * Builds a control panel from one bar and three buttons on a grid six units wide and three units
 * high, where a unit is the width passed to _erstellen. _initialize must run first: it sets up the
 * BA and, through class_globals, creates the panel, the bar and the button objects. _erstellen
 * then sizes and places them and links the panel and the bar back to this instance. The bar fills
 * the top row, halt and richtung share the middle row, and anzeige fills the bottom row.
 */
package lanviza.redbox;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class cl_regler extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by all instances: it is filled from the class's public methods on the first
     * innerInitialize and then handed to each later BA, so the reflection scan runs only once.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "lanviza.redbox.cl_regler");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Every call ends by running _class_globals, which replaces the panel, the bar and the
        // buttons with new objects, so calling _initialize again discards any earlier layout.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", lanviza.redbox.cl_regler.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 /**
  * Stays null here, but every Common member reached through it in this class is static, so no call
  * dereferences it.
  */
 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnl = null;
public lanviza.redbox.cl_stwfeld _cl = null;
public lanviza.redbox.cl_btn _richtung = null;
public lanviza.redbox.cl_btn _halt = null;
public lanviza.redbox.cl_btn _anzeige = null;
public lanviza.redbox.cl_lok _lok = null;
public lanviza.redbox.vseekbar _seek = null;
public anywheresoftware.b4a.samples.httputils2.httputils2service _httputils2service = null;
public lanviza.redbox.main _main = null;
public lanviza.redbox.connector _connector = null;
public lanviza.redbox.numbers _numbers = null;
public lanviza.redbox.dateutils _dateutils = null;
public anywheresoftware.b4a.objects.ConcreteViewWrapper  _asview() throws Exception{
return (anywheresoftware.b4a.objects.ConcreteViewWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.ConcreteViewWrapper(), (android.view.View)(_pnl.getObject()));
}
public String  _class_globals() throws Exception{
_pnl = new anywheresoftware.b4a.objects.PanelWrapper();
_cl = new lanviza.redbox.cl_stwfeld();
_richtung = new lanviza.redbox.cl_btn();
_halt = new lanviza.redbox.cl_btn();
_anzeige = new lanviza.redbox.cl_btn();
_lok = (lanviza.redbox.cl_lok)(__c.Null);
_seek = new lanviza.redbox.vseekbar();
return "";
}
public String  _erstellen(int _width,lanviza.redbox.cl_stwfeld _cl2) throws Exception{
_cl = _cl2;
// The panel's tag and the bar's _clregler both point back to this instance, so code holding either
// view can reach it.
_pnl.setTag(this);
_seek._initialize(ba,"main","Seeklok2",(int) (6*_width-__c.DipToCurrent((int) (2))),(int) (_width-__c.DipToCurrent((int) (2))),(int) (128),__c.False);
_seek._setcolors(__c.Colors.Black,__c.Colors.Black,__c.Colors.Yellow,__c.Colors.White);
_seek._clregler = this;
// The bar view and its slot get the same size, six units wide and one unit high less 2 dip, placed
// 1 dip in from the top-left. With _width 100 at density 1, it sits at 1,1 and measures 598 by 98.
// AddView adds to the panel's underlying layout, so _pnl must already hold one.
_pnl.AddView((android.view.View)(_seek._asview().getObject()),__c.DipToCurrent((int) (1)),__c.DipToCurrent((int) (1)),(int) (6*_width-__c.DipToCurrent((int) (2))),(int) (_width-__c.DipToCurrent((int) (2))));
// For the buttons, _initialize takes (left, top, right, bottom). With _width 100 and margins
// ignored, halt spans x 0–300 and y 100–200, and richtung spans x 300–600 and y 100–200.
_halt._initialize(ba,__c.DipToCurrent((int) (1)),(float) (1*_width+__c.DipToCurrent((int) (1))),(float) (3*_width-__c.DipToCurrent((int) (1))),(float) (2*_width-__c.DipToCurrent((int) (1))));
_richtung._initialize(ba,(float) (3*_width+__c.DipToCurrent((int) (1))),(float) (1*_width+__c.DipToCurrent((int) (1))),(float) (6*_width-__c.DipToCurrent((int) (1))),(float) (2*_width-__c.DipToCurrent((int) (1))));
// anzeige takes the whole bottom row: with _width 100 it spans x 0–600 and y 200–300, margins
// ignored.
_anzeige._initialize(ba,__c.DipToCurrent((int) (1)),(float) (2*_width+__c.DipToCurrent((int) (1))),(float) (6*_width-__c.DipToCurrent((int) (1))),(float) (3*_width-__c.DipToCurrent((int) (1))));
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// Only records the sender and reports every sub as missing; this class's subs are reached through
// htSubs instead.
return BA.SubDelegator.SubNotFound;
}
}
