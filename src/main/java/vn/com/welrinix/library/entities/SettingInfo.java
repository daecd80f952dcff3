package vn.com.welrinix.library.entities;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;

/**
 * A name and value pair of the settings table that every database is created with.
 */
@Table(Name = "Settings")
public class SettingInfo extends EntityInfo {

	private static final long serialVersionUID = 2436104128517530112L;

	@Column(IsPrimaryKey = true)
	public String Name;

	@Column
	public String Value;
}
