package anywheresoftware.b4a.keywords;

import java.lang.reflect.Method;

import android.content.res.Resources;
import anywheresoftware.b4a.BA;

/**
 * Stand-in for B4A's keywords (not a rebuild): the members the app modules call, statically or
 * through their never-assigned field __c. A module named by a string is that module of the
 * caller's own app, i.e. the running instance its class holds in mostCurrent.
 */
public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final Colors Colors = new Colors();

	public static class Colors {
		public static final int Black = android.graphics.Color.BLACK;
		public static final int White = android.graphics.Color.WHITE;
		public static final int DarkGray = android.graphics.Color.DKGRAY;
		public static final int Green = android.graphics.Color.GREEN;
		public static final int Yellow = android.graphics.Color.YELLOW;
	}

	public static int DipToCurrent(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density);
	}

	public static double Min(double a, double b) {
		return Math.min(a, b);
	}

	public static double Max(double a, double b) {
		return Math.max(a, b);
	}

	public static boolean SubExists(BA ba, Object module, String sub) throws Exception {
		return sub(ba, module, sub) != null;
	}

	/** Calls the sub with two arguments; the caller is the Sender. */
	public static Object CallSubNew3(BA ba, Object module, String sub, Object arg1, Object arg2) throws Exception {
		Method m = sub(ba, module, sub);
		BA.senderHolder.set(ba.eventsTarget);
		return m.invoke(modul(ba, module), arg1, arg2);
	}

	private static Object modul(BA ba, Object module) throws Exception {
		if (!(module instanceof String)) return module;
		String paket = ba.className.substring(0, ba.className.lastIndexOf('.') + 1);
		return Class.forName(paket + ((String) module).toLowerCase()).getField("mostCurrent").get(null);
	}

	private static Method sub(BA ba, Object module, String sub) throws Exception {
		Object ziel = modul(ba, module);
		if (ziel == null) return null;
		for (Method m : ziel.getClass().getMethods()) {
			if (m.getName().equalsIgnoreCase("_" + sub)) return m;
		}
		return null;
	}
}
