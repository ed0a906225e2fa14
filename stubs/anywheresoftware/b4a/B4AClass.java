package anywheresoftware.b4a;

/** Stand-in for B4A's class-module base (not a rebuild): a class module holds its BA. */
public interface B4AClass {
	abstract class ImplB4AClass implements B4AClass {
		public BA ba;
	}
}
