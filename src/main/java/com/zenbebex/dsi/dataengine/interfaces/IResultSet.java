package com.zenbebex.dsi.dataengine.interfaces;

import com.zenbebex.dsi.dataengine.utilities.ColumnMetadata;
import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.support.IWarningListener;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * A forward-only cursor over rows of typed columns.
 */
public interface IResultSet
{
    /**
     * @return The columns, in order.
     */
    ArrayList<ColumnMetadata> getSelectColumns();

    /**
     * Moves to the next row; the cursor starts before the first.
     *
     * @return True when there is a row.
     * @throws ErrorException When the row cannot be read.
     */
    boolean moveToNextRow() throws ErrorException;

    /**
     * Reads a column of the current row.
     *
     * @param in_column The 0-based column.
     * @param in_offset The offset into a character or binary value.
     * @param in_maxSize The most characters or bytes to read.
     * @param out_data  Receives the value.
     * @return True when more of the value remains past what was read.
     * @throws ErrorException When the value cannot be read.
     */
    boolean getData(int in_column, long in_offset, long in_maxSize, DataWrapper out_data) throws ErrorException;

    /**
     * @return True when rows follow the current one.
     * @throws ErrorException On failure.
     */
    boolean hasMoreRows() throws ErrorException;

    /**
     * @return True when the row count is known.
     */
    boolean hasRowCount();

    /**
     * @return The number of rows.
     * @throws ErrorException On failure.
     */
    long getRowCount() throws ErrorException;

    /**
     * @param in_listener Receives the warnings raised while reading.
     */
    void setWarningListener(IWarningListener in_listener);

    /**
     * Closes the cursor.
     *
     * @throws ErrorException On failure.
     */
    void closeCursor() throws ErrorException;
}
