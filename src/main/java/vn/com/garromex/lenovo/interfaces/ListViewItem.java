/*
 * Exposes a numeric key, a display label and any value.
 */
package vn.com.garromex.lenovo.interfaces;

public interface ListViewItem {
	public Number getKey();
	public String getLable();
	public Object getValue();
}
