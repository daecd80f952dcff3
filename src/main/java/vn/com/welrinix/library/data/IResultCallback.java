package vn.com.welrinix.library.data;

import java.util.List;

/**
 * Receives, on the main thread, the outcome of a queued DbContext call: the id the sync call
 * returned, the rows read (null when none) and whether the SQL failed.
 */
public interface IResultCallback {
	void done(long id, List<?> result, boolean error);
}
