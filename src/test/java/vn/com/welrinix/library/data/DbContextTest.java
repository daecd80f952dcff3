/*
 * Checks DbContext on "lib.db": Items is keyed by the String Code and Notes by its own _id. Tests
 * cover inserts, updates, lookups and deletes by key or by field, the column types made from field
 * types, adding and dropping columns, and queued sync calls. The queued calls must answer on the
 * main looper with the id each returned. Other tests check that isRuning is false after a failed
 * statement and that queued calls wait for open cursors, batch inserts and slow row building.
 * waitFor idles the main looper so the callbacks posted there can run.
 */
package vn.com.welrinix.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.com.garromex.lenovo.entites.SellOutInfo;
import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.ReflectionAnnotated;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.EntityInfo;

@RunWith(RobolectricTestRunner.class)
public class DbContextTest {

	@Table(Name = "Items")
	public static class Item extends EntityInfo {
		/**
		 * The primary key, by which getEntity finds an Item with only Code set.
		 */
		@Column(IsPrimaryKey = true)
		public String Code;
		@Column
		public int Qty;
		@Column
		public long Stamp;
		@Column
		public boolean Locked;
		@Column
		public double Price;
		@Column
		public Date Since;
	}

	@Table(Name = "Notes")
	public static class Note extends EntityInfo {
		/**
		 * Notes declares its own _id column, which is filled in on insert.
		 */
		@Column
		public long _id;
		@Column
		public String Text;
	}

	// Read back by a queued query, it keeps the queue busy for two seconds.
	@Table(Name = "Notes")
	public static class SlowNote extends Note {
		public SlowNote() throws InterruptedException {
			// Each SlowNote row read takes two seconds to build.
			Thread.sleep(2000);
		}
	}

	// A fresh context on the same file for each step, as the app's controllers are made per use.
	public static DbContext db() {
		// Every call opens a new context on the same file, so the tables and rows carry over
		// between calls in one test.
		return new DbContext(RuntimeEnvironment.getApplication(), "lib.db", 1) {
			@Override
			public void onDbCreate(SQLiteDatabase db) {
				createTable(Item.class, db);
				createTable(Note.class, db);
			}
		};
	}

	static Item item(String code, int qty, boolean locked) {
		Item i = new Item();
		i.Code = code;
		i.Qty = qty;
		i.Locked = locked;
		i.Price = 1.5;
		return i;
	}

	@Test
	public void entitiesGoInAndComeBackByTheirKeys() {
		DbContext db = db();
		// insert returns the stored entity with its fields.
		Item saved = db.insert(item("A'1", 2, true));
		db.insert(item("B", 3, false));
		assertEquals("A'1", saved.Code);
		assertTrue(saved.Locked);
		assertEquals(1.5, saved.Price, 0);
		saved.Qty = 7;
		saved.Locked = false;
		assertEquals(7, db.update(saved).Qty);
		// After the update both items have Locked false, so selecting by the Locked field of a
		// fresh Item, which is false, gives two.
		List<Item> open = db.select(new Item(), "Locked");
		assertEquals(2, open.size());
		Item b = new Item();
		b.Code = "B";
		assertEquals(3, db.getEntity(b).Qty);

		Note n = new Note();
		n.Text = "một";
		db.insert(n);
		// Looks the note up by Text, since its _id is not yet known, and fills _id in.
		n = db.getEntity(n, "Text");
		assertTrue(n._id > 0);
		n.Text = "hai";
		assertEquals("hai", db.update(n).Text);
		// The update changed the one row instead of adding one.
		assertEquals(1, db.select(Note.class, "SELECT * FROM Notes").size());
		Note m = new Note();
		m.Text = "ba";
		m = db.insert(m);
		assertEquals("ba", m.Text);
		// Ids follow one another: the next note gets n._id + 1.
		assertEquals(n._id + 1, m._id);

		// The quote is doubled in SQL, so only "A'1" is deleted and "B" stays.
		db.delete(Item.class, "Code='A''1'");
		assertNull(db.getEntity(saved));
		assertEquals(3, db.getEntity(b).Qty);
		db.deleteAll(Item.class);
		assertNull(db.select(Item.class, "SELECT * FROM Items"));
	}

	@Test
	public void tableColumnsFollowTheFieldTypesAndCanBeAddedAndDropped() throws Exception {
		DbContext db = db();
		Cursor c = db.rawQuery("pragma table_info(Items)");
		StringBuilder types = new StringBuilder();
		while (c.moveToNext()) {
			// From table_info: column 1 is the name, 2 the type, 3 not-null and 5 the primary-key
			// flag, so "11" means not-null primary key.
			types.append(c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + c.getInt(5) + ";");
		}
		c.close();
		db.close();
		String[] cols = types.toString().split(";");
		// Sorted because only the set of columns is checked, not their order.
		Arrays.sort(cols);
		// boolean, int, long and double map to INTEGER; String and Date map to TEXT.
		assertEquals("[Code TEXT 11, Locked INTEGER 00, Price INTEGER 00, Qty INTEGER 00, Since TEXT 00, Stamp INTEGER 00]",
				Arrays.toString(cols));
		assertEquals("TEXT NOT NULL", ReflectionAnnotated.getColumn(SellOutInfo.class.getField("CustomerName")).getDbType());

		Note n = new Note();
		n.Text = "x";
		db.insert(n);
		assertFalse(db.existsColumn(Note.class, "Extra"));
		// The first add works, but a name that differs only in case counts as the same column, and
		// the lookup by table name with "EXTRA" finds it.
		assertTrue(db.addColumn(Note.class, "Extra", "TEXT"));
		assertFalse(db.addColumn(Note.class, "extra", "TEXT"));
		assertTrue(db.existsColumn("Notes", "EXTRA"));
		db.dropColumn(Note.class, new String[] { "Extra" });
		assertFalse(db.existsColumn(Note.class, "Extra"));
		// Dropping the column keeps the note row.
		assertEquals(1, db.select(Note.class, "SELECT * FROM Notes").size());
	}

	@Test
	public void queuedCallsAnswerOnTheMainThreadWithTheirIds() throws Exception {
		final List<Object[]> done = new ArrayList<Object[]>();
		IResultCallback callback = new IResultCallback() {
			@Override
			public void done(long id, List<?> result, boolean error) {
				// Records the id, the result, the error flag and whether the callback ran on the
				// main looper.
				done.add(new Object[] { id, result, error, Looper.myLooper() == Looper.getMainLooper() });
			}
		};
		Note a = new Note();
		a.Text = "a";
		Note b = new Note();
		b.Text = "b";
		// The id returned when the call is queued comes back in the callback; an insert reports a
		// null result.
		long id = db().syncInsert(Arrays.asList(a, b), callback);
		waitFor(done, 1);
		assertEquals(Arrays.asList(id, null, false, true), Arrays.asList(done.get(0)));

		// The query's rows come back as the result, in descending order, so "b" is first.
		id = db().syncRawQuery(Note.class, "SELECT * FROM Notes ORDER BY Text DESC", callback);
		waitFor(done, 2);
		assertEquals(id, done.get(1)[0]);
		assertEquals("b", ((Note) ((List<?>) done.get(1)[1]).get(0)).Text);
		assertEquals(2, ((List<?>) done.get(1)[1]).size());

		// A missing table reports error true with a null result.
		id = db().syncExecSQL("INSERT INTO Nowhere VALUES(1)", callback);
		waitFor(done, 3);
		assertEquals(Arrays.asList(id, null, true, true), Arrays.asList(done.get(2)));
	}

	@Test
	public void aFailedStatementLeavesTheContextFree() {
		DbContext db = db();
		db.insert(item("K", 1, false));
		try {
			// The batch fails on the second K; "L" stays stored, so the final count is two.
			db.insert(Arrays.asList(item("L", 1, false), item("K", 1, false)));
			fail("same key stored twice");
		} catch (SQLiteException e) {
		}
		// A failed statement must not leave the context marked as running.
		assertFalse(db.isRuning());
		try {
			db.insert(item("K", 1, false));
			fail("same key stored twice");
		} catch (SQLiteException e) {
		}
		assertFalse(db.isRuning());
		try {
			db.select(Note.class, "SELECT * FROM Nowhere");
			fail("no such table");
		} catch (SQLiteException e) {
		}
		assertFalse(db.isRuning());
		// Two rows are left: "K" from the start and "L" from the failed batch.
		assertEquals(2, db.select(Item.class, "SELECT * FROM Items").size());
	}

	@Test
	public void queuedCallsWaitForABatchInsert() throws Exception {
		final List<Object[]> done = new ArrayList<Object[]>();
		DbContext db = db();
		// A cursor is opened and closed before the queued statement is added.
		db.rawQuery("SELECT 1").close();
		db.syncExecSQL("INSERT INTO Notes(Text) VALUES('q')", new IResultCallback() {
			@Override
			public void done(long id, List<?> result, boolean error) {
				done.add(new Object[] { error });
			}
		});
		db.close();
		// Each item of the batch takes half a second; the queued statement must wait for the batch
		// to end and then succeed.
		db.insert(Arrays.asList(item("A", 1, false), item("B", 2, false)), new Action<Item>() {
			@Override
			public void run(Item obj, int i) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		});
		waitFor(done, 1);
		assertEquals(false, done.get(0)[0]);
		assertEquals(2, db.select(Item.class, "SELECT * FROM Items").size());
	}

	@Test
	public void aCallWaitsForTheQueueHoweverLongItRuns() throws Exception {
		final List<Object[]> done = new ArrayList<Object[]>();
		IResultCallback callback = new IResultCallback() {
			@Override
			public void done(long id, List<?> result, boolean error) {
				done.add(new Object[] { error });
			}
		};
		DbContext db = db();
		// The open cursor holds the queue, so the slow query and the insert queued after it wait.
		Cursor c = db.rawQuery("SELECT 1");
		db.syncRawQuery(SlowNote.class, "SELECT 'x' AS Text", callback);
		db.syncExecSQL("INSERT INTO Notes(Text) VALUES('q')", callback);
		c.close();
		db.close();
		// Direct statements run while the slow query is still building rows; they must wait, not
		// fail.
		db.execSQL("INSERT INTO Notes(Text) VALUES('a')");
		Thread.sleep(200);
		db.execSQL("INSERT INTO Notes(Text) VALUES('b')");
		waitFor(done, 2);
		// The queued insert, the second callback, succeeds after the slow query.
		assertEquals(false, done.get(1)[0]);
		// Three notes: "q" from the queue, plus "a" and "b"; the slow query only read a literal.
		assertEquals(3, db.select(Note.class, "SELECT * FROM Notes").size());
	}

	public static void waitFor(List<?> list, int size) throws Exception {
		// Up to 1000 rounds of 20 ms, about twenty seconds, each one idling the main looper so
		// that callbacks posted there run; then the size must match exactly.
		for (int i = 0; i < 1000 && list.size() < size; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(size, list.size());
	}
}
