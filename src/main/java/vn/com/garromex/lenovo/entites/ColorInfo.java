/*
 * Maps one row of the Colors table, keyed by ColorId, with a name and a ColorHex text column.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "Colors")
public class ColorInfo extends EntityInfo
{

	private static final long serialVersionUID = 8349228058844739593L;

	@Column(IsPrimaryKey = true)
	public int ColorId;

	@Column
	public String ColorName;

	@Column
	public String ColorHex;
}
