package vn.com.welrinix.library.data;

/**
 * The Interface Action. Action for visitor
 * 
 * @param <E>
 *            the type of the visited object
 */
public interface Action<E> {

	/**
	 * Run function.
	 * 
	 * @param obj
	 *            the object
	 * @param i
	 *            the index of object
	 */
	void run(E obj, int i);
}
