/*
 * Builds one controller panel at startup, sized from the screen width, then starts the server
 * connection. Server lines, seek bar changes and panel touches all act on the locomotive held in
 * _regler._lok, and user actions send a LOK line back through connector. The first locomotive
 * announced by the server becomes the controlled one; later ones are only added to _loks. Server
 * lines arrive through a posted runnable and touches through UI events, so all of these handlers
 * run on the main thread.
 */
package lanviza.redbox;

import java.util.ArrayList;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Region;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.PanelWrapper;

/**
 * Start der App: zeigt einen Regler, meldet sich beim Server an (Einstellungen "server", "port"
 * und "name"; Vorgabe dieser Rechner, 12345) und fährt dessen Loks.
 */
public class main extends Activity {
	public static main mostCurrent;
	public BA ba;
	public cl_regler _regler;
	public ArrayList<cl_lok> _loks = new ArrayList<cl_lok>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		ba = new BA(null, this, null, "lanviza.redbox.main");
		ba.loadHtSubs(main.class);
		try {
			// One unit is a sixth of the screen width, so the six-unit panel fills the width. On a
			// 1080 px screen breite is 180 and the panel is 1080 by 540.
			int breite = getResources().getDisplayMetrics().widthPixels / 6;
			cl_stwfeld feld = new cl_stwfeld();
			feld._initialize(ba, 0, 0, 0, 0, 0, 0, breite, 0, "", 0, 500, 0, 0);
			_regler = new cl_regler();
			_regler._initialize(ba);
			// The panel needs this Initialize before _erstellen adds the seek bar to it. The event
			// name pnlregler routes its touches to _pnlregler_touch.
			_regler._pnl.Initialize(ba, "pnlregler");
			_regler._erstellen(breite, feld);
			setContentView((View) _regler._asview().getObject(), new ViewGroup.LayoutParams(6 * breite, 3 * breite));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		SharedPreferences p = getSharedPreferences("einstellungen", MODE_PRIVATE);
		connector._verbinden(p.getString("server", "127.0.0.1"), p.getInt("port", 12345), p.getString("name", "redbox"));
	}

	/** Eine Zeile vom Server: NL legt eine Lok an, LOK setzt Fahrstufe und Richtung. */
	public void _empfangen(String zeile) {
		String[] t = zeile.split(";");
		try {
			// Lines with too few fields fall through unchanged. A non-numeric t[1] or t[3] throws
			// and is only logged below. Only the first locomotive to arrive sets the seek bar
			// maximum from t[3].
			if (t[0].equals("NL") && t.length >= 6) {
				cl_lok lok = new cl_lok();
				lok._initialize(ba, Integer.parseInt(t[1]), t[2], t[3], t[4], 0, _loks.size(), t[5]);
				_loks.add(lok);
				if (_regler._lok == null) {
					_regler._lok = lok;
					_regler._seek._setmaxvalue(Integer.parseInt(t[3]));
					_anzeigen();
				}
			} else if (t[0].equals("LOK") && t.length >= 4) {
				for (cl_lok lok : _loks) {
					// Every entry with a matching address is updated, not just the first, and the
					// seek bar follows only the controlled one.
					if (lok._adresse != Integer.parseInt(t[1])) continue;
					lok._v = Integer.parseInt(t[2]);
					lok._richtung = Integer.parseInt(t[3]);
					if (lok == _regler._lok) _regler._seek._setvalue(lok._v);
				}
			}
		} catch (Exception e) {
			Log.w("main", zeile + ": " + e);
		}
	}

	/** Vom vseekbar "Seeklok2": Sender ist die Leiste, deren Regler die Lok hält. */
	public void _seeklok2_valuechanged(int wert, boolean benutzer) {
		// The sender is the seek bar, and _clregler is the back reference that
		// cl_regler._erstellen sets on it.
		cl_lok lok = ((vseekbar) BA.senderHolder.get())._clregler._lok;
		if (lok == null) return;
		lok._v = wert;
		// When benutzer is false, the value is stored and shown but not sent back to the server.
		if (benutzer) _fahren(lok);
		_anzeigen();
	}

	/** Berührung des Reglers außerhalb der Leiste: Halt oder Richtung. */
	public boolean _pnlregler_touch(int aktion, float x, float y) throws Exception {
		cl_regler regler = (cl_regler) ((PanelWrapper) BA.senderHolder.get()).getTag();
		cl_lok lok = regler._lok;
		// Only finger-down acts, but returning true consumes every touch, including moves and
		// releases.
		if (aktion != MotionEvent.ACTION_DOWN || lok == null) return true;
		if (((Region) regler._halt._abr.getObject()).contains((int) x, (int) y)) {
			lok._v = 0;
			regler._seek._setvalue(0);
			_fahren(lok);
		} else if (((Region) regler._richtung._abr.getObject()).contains((int) x, (int) y)) {
			// 0 becomes 1 and 1 becomes 0.
			lok._richtung = 1 - lok._richtung;
			_fahren(lok);
			_anzeigen();
		}
		return true;
	}

	private void _fahren(cl_lok lok) {
		connector._senden("LOK;" + lok._adresse + ";" + lok._v + ";" + lok._richtung);
	}

	/** Was der Regler zeigt: Lok, Fahrstufe, Richtung. */
	private void _anzeigen() {
		cl_lok lok = _regler._lok;
		// Needs _regler._lok to be non-null. Each caller reaches this only after that locomotive
		// is set.
		Log.i("regler", "Lok " + lok._adresse + " " + lok._bezeichnung + " Fahrstufe " + lok._v + " Richtung " + lok._richtung);
	}
}
