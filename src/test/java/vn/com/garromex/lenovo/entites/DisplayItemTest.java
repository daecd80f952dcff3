/*
 * Checks that DisplayItem hash codes keep pending upload rows apart: by _id, by Value when _id is
 * -1 for PCKPI rows, and by Type, while equal fields give equal codes.
 */
package vn.com.garromex.lenovo.entites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DisplayItemTest {

	private static DisplayItem item(long id, String value, String name, String type) {
		DisplayItem item = new DisplayItem();
		item._id = id;
		item.Value = value;
		item.Name = name;
		item.Type = type;
		return item;
	}

	/** The upload list's row ids: rows of one kind differ by _id or, for PCKPI (_id -1), by Value. */
	@Test
	public void idsTellPendingRowsApart() {
		assertNotEquals(item(-1, "PC01", null, "PCKPI").hashCode(), item(-1, "PC02", null, "PCKPI").hashCode());
		assertNotEquals(item(1, "S001", null, "COMPETITOR").hashCode(), item(2, "S001", null, "COMPETITOR").hashCode());
		// These two rows differ only in Type, so Type must feed the hash.
		assertNotEquals(item(1, "S001", "Shop", "COMPETITOR").hashCode(), item(1, "S001", "Shop", "OUTOFSTOCK").hashCode());
		assertEquals(item(3, "S001", "Shop", "SELLOUTPRICE").hashCode(), item(3, "S001", "Shop", "SELLOUTPRICE").hashCode());
	}
}
