/*
 * Checks DataContext's table mapping on a database named "old.db" at version 1. The table is
 * created from Task's @Column fields in onCreate. The first test runs insert, insertAll, All,
 * update, rawQuery, alterTable to the wider Task2, execSQL, delete with a where clause and
 * deleteAll in turn. The second inserts on a worker thread while the test thread queries, and
 * expects no exception and every row stored.
 */
package vn.com.welrinix.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.com.welrinix.library.data.mapping.Column;
import vn.com.welrinix.library.data.mapping.Table;
import vn.com.welrinix.library.entities.BaseInfo;

@RunWith(RobolectricTestRunner.class)
public class DataContextTest {

	@Table(Name = "Tasks")
	public static class Task extends BaseInfo {
		@Column
		public String Name;
		@Column
		public int Qty;
		@Column
		public boolean Done;
	}

	// The same table in a later version, with one more column.
	@Table(Name = "Tasks")
	public static class Task2 extends Task {
		@Column
		public String Note;
	}

	static Task task(String name, int qty) {
		Task t = new Task();
		t.Name = name;
		t.Qty = qty;
		return t;
	}

	static DataContext context() {
		return new DataContext(RuntimeEnvironment.getApplication(), "old.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				super.onCreate(db);
				createTable(Task.class, db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	@Test
	public void rowsAreCreatedChangedQueriedAndDeleted() {
		DataContext dc = context();
		// The apostrophe in the name must survive the insert.
		dc.insert(task("it's", 1));
		dc.insertAll(Arrays.asList(task("b", 2), task("c", 3)));
		List<Task> all = dc.All(Task.class);
		assertEquals(3, all.size());
		Task first = all.get(0);
		assertEquals("it's", first.Name);
		// The generated _id is filled in on rows read back.
		assertTrue(first._id > 0);
		first.Done = true;
		first.Qty = 9;
		dc.update(first);
		List<Task> done = dc.rawQuery(Task.class, "SELECT * FROM Tasks WHERE Done=1");
		assertEquals(1, done.size());
		assertEquals(9, done.get(0).Qty);
		assertEquals(first._id, done.get(0)._id);
		// A query with no matches gives null, not an empty list.
		assertNull(dc.rawQuery(Task.class, "SELECT * FROM Tasks WHERE Qty=100"));

		dc.alterTable(Task2.class, dc.getWritableDatabase());
		dc.execSQL("UPDATE Tasks SET Note='n' WHERE Qty=2");
		// Rows already there keep their data once the column is added.
		assertEquals("n", dc.rawQuery(Task2.class, "SELECT * FROM Tasks WHERE Qty=2").get(0).Note);

		// The clause is given without WHERE; it removes the rows with Qty 3 and 9, leaving "b"
		// with Qty 2.
		dc.delete(Task.class, "Qty > 2");
		assertEquals(1, dc.All(Task.class).size());
		// The row left is "b", which was never marked done.
		assertFalse(dc.All(Task.class).get(0).Done);
		dc.deleteAll(Task.class);
		// An emptied table reads back as null.
		assertNull(dc.All(Task.class));
	}

	@Test
	public void queriesOnOneThreadAndInsertsOnAnotherDoNotMeet() throws Exception {
		final DataContext dc = context();
		final List<Exception> failed = new ArrayList<Exception>();
		Thread writer = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// One hundred inserts race one hundred queries; any exception is kept for the
					// check below.
					for (int i = 0; i < 100; i++) {
						dc.insert(task("w", i));
					}
				} catch (Exception e) {
					failed.add(e);
				}
			}
		});
		writer.start();
		for (int i = 0; i < 100; i++) {
			dc.rawQuery(Task.class, "SELECT * FROM Tasks");
		}
		writer.join();
		// Compared as a string, so a failure prints the exceptions caught.
		assertEquals("[]", failed.toString());
		assertEquals(100, dc.All(Task.class).size());
	}
}
