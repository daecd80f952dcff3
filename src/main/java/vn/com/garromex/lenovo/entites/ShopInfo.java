/*
 * Maps the Shops table: each row describes one shop keyed by ShopCode, with address, contact,
 * location, coordinates and channel data.
 */
package vn.com.garromex.lenovo.entites;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@Table(Name = "Shops")
public class ShopInfo extends EntityInfo {

	private static final long serialVersionUID = -5250399926535291643L;
	@Column(IsPrimaryKey = true)
	public String ShopCode;
	@Column
	public String ShopName;
	@Column
	public String ShopAddress;
	@Column
	public String ContactPhone;
	@Column
	public String ContactName;
	@Column
	public String City;
	@Column
	public String District;
	@Column
	public String Region;
	@Column
	public String Area;
	/**
	 * Coordinates and the numeric channel, level and order fields are boxed types, so they can
	 * hold null where a shop lacks them.
	 */
	@Column
	public Double Longitude;
	@Column
	public Double Latitude;
	@Column
	public Integer ChannelId;
	@Column
	public String ChannelsName;
	@Column
	public Integer Levels;
	@Column
	public Integer Orders;
}
