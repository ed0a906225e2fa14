package com.AB.ABExtDrawing;

import android.graphics.Rect;
import android.graphics.Region;
import anywheresoftware.b4a.AbsObjectWrapper;

/** Stand-in for the ABExtDrawing library (not a rebuild): its region type on android.graphics.Region. */
public class ABExtDrawing {

	public static class ABRegion extends AbsObjectWrapper {
		public void Initialize3(Rect rect) {
			setObject(new Region(rect));
		}
	}
}
