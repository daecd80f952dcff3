/*
 * Checks that a pivot of Sales turns each distinct Model into a column aggregated per Shop, that a
 * where clause limits the rows, that an empty table yields no rows, and that a raw query still
 * reaches its callback afterwards.
 */
package vn.com.welrinix.library.data.pivot;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.welrinix.library.data.DbContext;
import vn.com.welrinix.library.data.DbContextTest;
import vn.com.welrinix.library.data.IResultCallback;
import vn.com.welrinix.library.data.pivot.Pivot.Function;
import vn.com.welrinix.library.data.pivot.Pivot.TableInfo;

@RunWith(RobolectricTestRunner.class)
public class PivotTest {

	@Test
	public void eachValueOfTheColumnBecomesAnAggregateColumn() throws Exception {
		DbContext db = DbContextTest.db();
		db.execSQL("CREATE TABLE Sales(Shop TEXT, Model TEXT, Qty INTEGER)");
		// The doubled quote stores the model O'Neil, so the column name checked below must come
		// back unescaped; S1 sells A twice, 2 and 3.
		db.execSQL("INSERT INTO Sales VALUES('S1','A',2),('S1','A',3),('S1','O''Neil',1),('S2','B',4)");
		TableInfo t = Pivot.create(db, "Sales", new String[] { "Shop" }, "Model", Function.SUM, "Qty").exec();
		assertEquals(4, t.getColumnCount());
		assertEquals("O'Neil", t.getColumns()[1].getName());
		assertEquals(2, t.getRowCount());
		// For S1, A sums to 2+3=5, and S1 has no B rows, so SUM gives null for that cell.
		assertEquals("{Shop=S1, O'Neil=1, B=null, A=5}", t.getRows().get(0).getData().toString());
		assertEquals("{Shop=S2, O'Neil=null, B=4, A=null}", t.getRows().get(1).getData().toString());

		Pivot p = Pivot.create(db, "Sales", new String[] { "Shop" }, "Model", Function.COUNT, "Qty");
		p.setWhere("Shop='S1'");
		t = p.exec();
		assertEquals(1, t.getRowCount());
		// COUNT counts rows instead: A has two rows for S1, and the absent B counts as 0 rather
		// than null.
		assertEquals("{Shop=S1, O'Neil=1, B=0, A=2}", t.getRows().get(0).getData().toString());

		// a table with no rows yet gives an empty result
		db.execSQL("CREATE TABLE Empty(Shop TEXT, Model TEXT, Qty INTEGER)");
		t = Pivot.create(db, "Empty", new String[] { "Shop" }, "Model", Function.SUM, "Qty").exec();
		assertEquals(0, t.getRowCount());

		// the context is free again for the caller's queued calls
		final List<List<?>> done = new ArrayList<List<?>>();
		db.syncRawQuery(DbContextTest.Note.class, "SELECT 'x' AS Text", new IResultCallback() {
			@Override
			public void done(long id, List<?> result, boolean error) {
				done.add(result);
			}
		});
		DbContextTest.waitFor(done, 1);
	}
}
