package anywheresoftware.b4a;

/** Stand-in for B4A's object wrapper base (not a rebuild): a wrapper holds one Android object. */
public class AbsObjectWrapper {
	private Object object;

	public Object getObject() {
		return object;
	}

	public void setObject(Object o) {
		object = o;
	}

	public static AbsObjectWrapper ConvertToWrapper(AbsObjectWrapper wrapper, Object o) {
		wrapper.setObject(o);
		return wrapper;
	}
}
