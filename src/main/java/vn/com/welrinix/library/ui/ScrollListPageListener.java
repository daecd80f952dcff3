/*
 * Callbacks for a list that reports reaching its end or having more items.
 */
package vn.com.welrinix.library.ui;

public interface ScrollListPageListener {
	public void endOfList();
	public void hasMore();
}
