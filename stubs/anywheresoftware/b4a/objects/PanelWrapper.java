package anywheresoftware.b4a.objects;

import android.view.View;
import android.widget.AbsoluteLayout;
import anywheresoftware.b4a.BA;

/**
 * Stand-in for B4A's Panel (not a rebuild): a view group that places its children at absolute
 * positions. With an event name, a touch raises name_touch(action, x, y) in the BA's module.
 */
@SuppressWarnings("deprecation")
public class PanelWrapper extends ConcreteViewWrapper {

	public void Initialize(final BA ba, final String eventName) {
		AbsoluteLayout panel = new AbsoluteLayout(ba.context);
		setObject(panel);
		if (eventName.isEmpty()) return;
		panel.setOnTouchListener((v, e) -> {
			Object r = ba.raiseEvent2(this, false, eventName + "_touch", false, e.getAction(), e.getX(), e.getY());
			return !(r instanceof Boolean) || (Boolean) r;
		});
	}

	public void AddView(View view, int left, int top, int width, int height) {
		((AbsoluteLayout) getObject()).addView(view, new AbsoluteLayout.LayoutParams(width, height, left, top));
	}
}
