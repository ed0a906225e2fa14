package anywheresoftware.b4a.objects.drawable;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Stand-in for B4A's GradientDrawable (not a rebuild): a gradient over the given colours. */
public class GradientDrawable extends AbsObjectWrapper {

	public void Initialize(android.graphics.drawable.GradientDrawable.Orientation orientation, int[] colors) {
		setObject(new android.graphics.drawable.GradientDrawable(orientation, colors));
	}
}
