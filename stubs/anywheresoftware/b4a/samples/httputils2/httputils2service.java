package anywheresoftware.b4a.samples.httputils2;

/** Stand-in for B4A's HttpUtils2 service (not a rebuild): named only as a field type. */
public class httputils2service {
}
