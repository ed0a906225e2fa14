package anywheresoftware.b4a.objects.drawable;

import android.graphics.Rect;
import anywheresoftware.b4a.AbsObjectWrapper;

/** Stand-in for B4A's Canvas (not a rebuild): only its Rect type is used. */
public class CanvasWrapper {

	public static class RectWrapper extends AbsObjectWrapper {
		public void Initialize(int left, int top, int right, int bottom) {
			setObject(new Rect(left, top, right, bottom));
		}
	}
}
