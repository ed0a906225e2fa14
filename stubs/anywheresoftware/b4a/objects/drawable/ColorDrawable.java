package anywheresoftware.b4a.objects.drawable;

import anywheresoftware.b4a.AbsObjectWrapper;

/** Stand-in for B4A's ColorDrawable (not a rebuild): one colour with rounded corners. */
public class ColorDrawable extends AbsObjectWrapper {

	public void Initialize(int color, int cornerRadius) {
		android.graphics.drawable.GradientDrawable d = new android.graphics.drawable.GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(cornerRadius);
		setObject(d);
	}
}
