package vn.com.welrinix.library.data;

import java.util.ArrayList;

/**
 * DbContext's queue of SQL jobs waiting for its worker thread.
 */
public class ExecuteStacks<T> extends ArrayList<ExecuteStackItem<T>> {

	private static final long serialVersionUID = 1L;
}
