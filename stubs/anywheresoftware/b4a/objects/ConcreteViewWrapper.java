/*
 * Places and sizes the wrapped view through AbsoluteLayout layout parameters, adding empty ones
 * first if the view has none; the other members pass straight to the View.
 */
package anywheresoftware.b4a.objects;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import anywheresoftware.b4a.AbsObjectWrapper;

/**
 * Stand-in for B4A's view wrapper (not a rebuild): position and size are the view's absolute
 * layout parameters in its parent panel.
 */
@SuppressWarnings("deprecation")
public class ConcreteViewWrapper extends AbsObjectWrapper {

	private AbsoluteLayout.LayoutParams lage() {
		View v = (View) getObject();
		if (!(v.getLayoutParams() instanceof AbsoluteLayout.LayoutParams)) v.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
	}

	private void neu(AbsoluteLayout.LayoutParams lp) {
		((View) getObject()).setLayoutParams(lp);
	}

	public int getLeft() { return lage().x; }
	public int getTop() { return lage().y; }
	public int getWidth() { return lage().width; }
	public int getHeight() { return lage().height; }

	public void setLeft(int v) { AbsoluteLayout.LayoutParams lp = lage(); lp.x = v; neu(lp); }
	public void setTop(int v) { AbsoluteLayout.LayoutParams lp = lage(); lp.y = v; neu(lp); }
	public void setWidth(int v) { AbsoluteLayout.LayoutParams lp = lage(); lp.width = v; neu(lp); }
	public void setHeight(int v) { AbsoluteLayout.LayoutParams lp = lage(); lp.height = v; neu(lp); }

	public void setBackground(Drawable d) {
		((View) getObject()).setBackground(d);
	}

	public void setVisible(boolean sichtbar) {
		((View) getObject()).setVisibility(sichtbar ? View.VISIBLE : View.GONE);
	}

	public void setTag(Object tag) {
		((View) getObject()).setTag(tag);
	}

	public Object getTag() {
		return ((View) getObject()).getTag();
	}

	public void Invalidate() {
		((View) getObject()).invalidate();
	}
}
