/*
 * Checked exception that carries only a detail message.
 */
package vn.com.garromex.lenovo.core;

public class MessagerException extends Exception {

	private static final long serialVersionUID = -5631831942619479996L;

	public MessagerException(String detailMessage) {
		super(detailMessage);
	}
}
