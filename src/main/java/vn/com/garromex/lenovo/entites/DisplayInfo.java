/*
 * Maps one row of the Displays table, holding a shop code, a note, a time and a lock flag; no
 * column is marked as primary key.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "Displays")
public class DisplayInfo extends EntityInfo
{
	private static final long serialVersionUID = 3371179697940738774L;

	@Column
	public long _id;
	@Column
	public String ShopCode;
	@Column
	public String Note;
	@Column
	public long Time;
	@Column
	public boolean IsLocked;
}
