package vn.com.welrinix.library.data;

/**
 * One queued SQL job: executed (execSQL) or read (rawQuery into resultItemClass rows), and the
 * callback that gets its outcome.
 */
public class ExecuteStackItem<T> {

	private final Class<T> resultItemClass;
	private final String sql;
	private final IResultCallback callback;
	private boolean execute;
	private long id;

	public ExecuteStackItem(Class<T> resultItemClass, String sql, IResultCallback callback) {
		this.resultItemClass = resultItemClass;
		this.sql = sql;
		this.callback = callback;
	}

	public boolean isExecute() {
		return execute;
	}

	public void setExecute(boolean execute) {
		this.execute = execute;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSQL() {
		return sql;
	}

	public Class<T> getResultItemClass() {
		return resultItemClass;
	}

	public IResultCallback getCallback() {
		return callback;
	}
}
