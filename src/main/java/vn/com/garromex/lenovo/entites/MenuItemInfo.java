/*
 * Holds one menu row, read-only after construction; the two-argument constructor leaves icon at 0,
 * and nothing shown here assigns description, so getDescription returns null.
 */
package vn.com.garromex.lenovo.entites;

/**
 * One menu row: id, title, icon resource and an optional description.
 */
public class MenuItemInfo {

	private int id;
	private String title;
	private int icon;
	private String description;

	public MenuItemInfo(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public MenuItemInfo(int id, String title, int icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}
}
