package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.entities.EntityInfo;

/**
 * Row shape shared by all pending-upload queries; without a Table annotation it only maps query
 * columns.
 */
public class DisplayItem extends EntityInfo
{

	private static final long serialVersionUID = -7138826763553255238L;
	
	@Column 
	public long _id;
	@Column 
	public String Value;
	@Column 
	public String Name;
	@Column 
	public String Type;

	/**
	 * XOR of _id and the three string hashes, cut to int.
	 */
	@Override
	public int hashCode()
	{
		// Name may be null when the LEFT JOIN finds no matching row
		return (int)(_id ^ (Name == null ? 0 : Name.hashCode()) ^ (Value == null ? 0 : Value.hashCode()) ^ (Type == null ? 0 : Type.hashCode()) );
	}
}
