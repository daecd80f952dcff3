/*
 * Pairs any item with a section name: hashing and ordering use only the section, while toString
 * shows the item.
 */
package vn.com.garromex.lenovo.ui;

public class SectionListItem implements Comparable<SectionListItem> {
	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}

	@Override
	public String toString() {
		return item.toString();
	}

	@Override
	public int hashCode() {
		return section.hashCode();
	}

	@Override
	public int compareTo(SectionListItem another) {
		// Returns 0 when the other item or either section is null, so such items sort as equal to
		// anything.
		return another != null && this.section != null
				&& another.section != null ? this.section
				.compareTo(another.section) : 0;
	}
}
