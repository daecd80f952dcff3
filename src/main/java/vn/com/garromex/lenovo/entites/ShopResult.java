/*
 * Subclasses ShopInfo with no added fields; it is the element type of the shop list the download
 * screen shows.
 */
package vn.com.garromex.lenovo.entites;

public class ShopResult extends ShopInfo {

	private static final long serialVersionUID = 8150152956718223953L;

}
