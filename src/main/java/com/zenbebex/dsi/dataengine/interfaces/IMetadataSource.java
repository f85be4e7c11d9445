package com.zenbebex.dsi.dataengine.interfaces;

import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.zenbebex.support.exceptions.ErrorException;

/**
 * A source of catalog metadata rows whose values are read by column tag.
 */
public interface IMetadataSource
{
    /**
     * Releases the source.
     */
    void close();

    /**
     * Puts the cursor back before the first row.
     */
    void closeCursor();

    /**
     * Reads a column of the current row.
     *
     * @param in_column  The column's tag.
     * @param in_offset  The offset into a character value.
     * @param in_maxSize The most characters to read.
     * @param out_data   Receives the value.
     * @return True when more of the value remains past what was read.
     * @throws ErrorException When the value cannot be read.
     */
    boolean getMetadata(MetadataSourceColumnTag in_column, long in_offset, long in_maxSize, DataWrapper out_data)
        throws ErrorException;

    /**
     * @return True when rows may follow.
     * @throws ErrorException On failure.
     */
    boolean hasMoreRows() throws ErrorException;

    /**
     * Moves to the next row; the cursor starts before the first.
     *
     * @return True when there is a row.
     * @throws ErrorException On failure.
     */
    boolean moveToNextRow() throws ErrorException;
}
