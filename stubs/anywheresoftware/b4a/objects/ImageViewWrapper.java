package anywheresoftware.b4a.objects;

import android.widget.ImageView;
import anywheresoftware.b4a.BA;

/** Stand-in for B4A's ImageView (not a rebuild). */
public class ImageViewWrapper extends ConcreteViewWrapper {

	public void Initialize(BA ba, String eventName) {
		setObject(new ImageView(ba.context));
	}
}
