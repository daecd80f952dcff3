package vn.com.garromex.lenovo.tablefixheaders.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that provides data for the TableFiexedHeadersLayout
 */
public interface TableAdapter 
{
	/**
	 * Value for getItemViewType outside the regular types; being negative, it cannot clash with
	 * types 0 to getViewTypeCount() - 1.
	 */
	public static final int IGNORE_ITEM_VIEW_TYPE = -1;

	/**
     * Register an observer to know if the Adapter data set changes
     * @param observer The observer to register.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer to know if the Adapter data set changes
     * @param observer The observer to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get the row count of the table
     * @return The row count.
     */
    int getRowCount();

    /**
     * Get the column count of the table
     * @return The column count.
     */
    int getColumnCount();

    /**
     * Get the width of one column.
     * @param column
     * @return The specific width.
     */
    int getWidth(int column);

    /**
     * Get the height of one row.
     * @param row
     * @return The specific height.
     */
    int getHeight(int row);

    /**
     * Creates or returns the view for the specific coordinates.
     * @param row
     * @param column
     * @param convertView
     * @param parent
     * @return The view that represents the data in the specified position.
     */
    View getView(int row, int column, View convertView, ViewGroup parent);

    /**
     * Type of the view at the given cell; only views of the same type should be passed back as
     * convertView.
     */
    int getItemViewType(int row, int column);

    /**
     * Number of distinct types getItemViewType can return, not counting IGNORE_ITEM_VIEW_TYPE.
     */
    int getViewTypeCount();
}
