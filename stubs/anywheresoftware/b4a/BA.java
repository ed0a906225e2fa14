package anywheresoftware.b4a;

import java.lang.reflect.Method;
import java.util.HashMap;

import android.content.Context;

/**
 * Stand-in for B4A's runtime class BA (not a rebuild): only the members that the app modules call,
 * written from those callers. A BA belongs to one module (its events target) and finds that
 * module's subs by their lower-case names.
 */
public class BA {
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
	public final HashMap<String, Method> htSubs;
	public final Object eventsTarget;
	public final String className;
	public final Context context;

	public BA(BA parentBA, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
		this.eventsTarget = eventsTarget;
		this.htSubs = htSubs != null ? htSubs : new HashMap<String, Method>();
		this.className = className;
		this.context = parentBA != null ? parentBA.context : (Context) eventsTarget;
	}

	public void loadHtSubs(Class<?> c) {
		for (Method m : c.getMethods()) htSubs.put(m.getName().toLowerCase(), m);
	}

	/** Calls the target's sub "_" + event (lower case) when it exists, with sender as Sender. */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
		Method m = htSubs.get("_" + event.toLowerCase());
		if (m == null) {
			if (throwErrorIfMissing) throw new RuntimeException("Sub not found: " + event);
			return null;
		}
		senderHolder.set(sender);
		try {
			return m.invoke(eventsTarget, params);
		} catch (Exception e) {
			throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
		}
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String name) {
		return Enum.valueOf(c, name);
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();

		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}
}
