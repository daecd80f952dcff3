/*
 * Exercises EntityInfo on app entities and small local classes. The first test covers filling
 * fields from JSON and writing them back, reading and setting fields by name with string
 * conversion, listing keys and display captions, and reaching fields declared in a superclass,
 * including protected ones. The second test covers lenient conversion: a value that cannot be
 * parsed, is null or is blank leaves the field as it was.
 */
package vn.com.welrinix.library.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.garromex.lenovo.entites.WorkingPlanResult1;
import vn.com.welrinix.library.data.DataContextTest.Task;
import vn.com.welrinix.library.data.DbContextTest.Item;
import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;

@RunWith(RobolectricTestRunner.class)
public class EntityInfoTest {

	// Field names match ids of the app's item_reporting layout.
	@Table(Name = "Report")
	public static class Row extends EntityInfo {
		@Column(Display = "Tên", Order = 1)
		public String name;
		@Column(Display = "Chỉ tiêu", Order = 2)
		public int target;
		@Column(Order = 3)
		public Double actual;
	}

	public static class Parent extends EntityInfo {
		@Column
		protected String code;
	}

	/**
	 * Declares nothing itself, so lookups of code must find the field on Parent.
	 */
	public static class Child extends Parent {
	}

	@Test
	public void fieldsAreBoundFromJsonAndReadAndSetByName() throws Exception {
		SellOutInfo s = new SellOutInfo();
		// 1700000000000 is beyond int range, so it only passes if Time is bound as a long.
		s.bindFrom(new JSONObject("{ShopCode:'S001',Quantity:2,Time:1700000000000,IsLocked:true}"));
		assertEquals("S001", s.ShopCode);
		assertEquals(2, s.Quantity);
		assertEquals(1700000000000L, s.Time);
		assertTrue(s.IsLocked);
		JSONObject js = s.toJSON();
		assertEquals("S001", js.getString("ShopCode"));
		assertEquals(1700000000000L, js.getLong("Time"));
		assertTrue(js.getBoolean("IsLocked"));
		// IMEI was never set, so toJSON leaves the key out rather than writing null.
		assertFalse(js.has("IMEI"));

		// A lower-case name still reaches Quantity, and the string "5" is parsed into the int
		// field.
		s.set("quantity", "5");
		s.set("CustomerName", "Lan");
		assertEquals(5, s.get("Quantity"));
		assertEquals("Lan", s.getValue("CustomerName"));
		assertEquals("true", s.getString("IsLocked"));
		assertNull(s.getString("IMEI"));
		assertTrue(s.keys().containsAll(Arrays.asList("_id", "ShopCode", "IsUploaded")));
		// Captions follow Order; actual has no Display and gets an empty caption.
		assertEquals("{name=Tên, target=Chỉ tiêu, actual=}", new Row().displayFields().toString());

		// fields of a superclass, read through a subclass (WorkingPlanInfo's DAYn)
		WorkingPlanResult1 w = new WorkingPlanResult1();
		w.DAY3 = "P";
		w.EmployeeName = "An";
		assertEquals("P", w.get("DAY3"));
		assertEquals("An", w.getValue("EmployeeName"));
		Child child = new Child();
		child.code = "C1";
		assertTrue(child.keys().contains("code"));
		assertEquals("C1", child.get("code"));
		assertEquals("C1", child.getValue("code"));
		assertEquals("C1", child.getString("code"));
	}

	@Test
	public void conversionsKeepTheFieldWhenTheValueDoesNotFit() throws Exception {
		SellOutInfo s = new SellOutInfo();
		s.CustomerName = "Lan";
		s.bindFrom(new JSONObject("{Quantity:3.7,IsLocked:'1',NoSell:'TRUE',IsUploaded:'0',CustomerName:null,Date:'x',IMEI:'86'}"));
		// 3.7 is truncated to 3, not rounded; '1' and 'TRUE' both read as true, and '0' reads as
		// false.
		assertEquals(3, s.Quantity);
		assertTrue(s.IsLocked);
		assertTrue(s.NoSell);
		assertFalse(s.IsUploaded);
		// The JSON null keeps "Lan" and the unparsable 'x' leaves Date at 0, while '86' stays text
		// because IMEI is a String.
		assertEquals("Lan", s.CustomerName);
		assertEquals(0, s.Date);
		assertEquals("86", s.IMEI);

		s.set("IsLocked", "0");
		s.set("NoSell", "true");
		s.set("Quantity", "abc");
		s.set("Time", "12");
		// A blank string counts as no value, so CustomerName keeps "Lan", just as "abc" left
		// Quantity at 3.
		s.set("CustomerName", " ");
		assertFalse(s.IsLocked);
		assertTrue(s.NoSell);
		assertEquals(3, s.Quantity);
		assertEquals(12L, s.Time);
		assertEquals("Lan", s.CustomerName);
		assertNull(s.get("Nothing"));

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Item item = new Item();
		item.bindFrom(new JSONObject("{Since:'2024-05-06 07:08:09'}"));
		assertEquals(f.parse("2024-05-06 07:08:09"), item.Since);
		// The MM/dd/yyyy form is also accepted, so 05/07/2024 is 7 May; 'hôm qua' fits neither
		// form and leaves Since at that value.
		item.bindFrom(new JSONObject("{Since:'05/07/2024 07:08:09'}"));
		assertEquals(f.parse("2024-05-07 07:08:09"), item.Since);
		item.bindFrom(new JSONObject("{Since:'hôm qua'}"));
		assertEquals(f.parse("2024-05-07 07:08:09"), item.Since);

		// BaseInfo: public fields, _id inherited
		Task t = new Task();
		t.bindFrom(new JSONObject("{_id:4,Name:'a',Done:'1'}"));
		// _id is held as a long, so get returns 4L, while toJSON still reads back as the int 4.
		assertEquals(4L, t.get("_id"));
		assertEquals("a", t.getValue("Name"));
		assertTrue(t.Done);
		assertEquals(4, t.toJSON().getInt("_id"));
	}
}
