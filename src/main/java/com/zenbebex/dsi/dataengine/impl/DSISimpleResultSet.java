package com.zenbebex.dsi.dataengine.impl;

import com.zenbebex.dsi.dataengine.interfaces.IResultSet;
import com.zenbebex.support.IWarningListener;
import com.zenbebex.support.exceptions.ErrorException;

/**
 * Base of forward-only result sets: it counts the rows and leaves moving and closing to the
 * subclass.
 */
public abstract class DSISimpleResultSet implements IResultSet
{
    /**
     * -1 before the first row; it grows on every move, including one that finds no row, so past
     * the end it exceeds the last row.
     */
    private long m_currentRow = -1;
    private IWarningListener m_warningListener;

    /**
     * @return The 0-based current row; -1 before the first.
     */
    public long getCurrentRow()
    {
        return m_currentRow;
    }

    @Override
    public boolean moveToNextRow() throws ErrorException
    {
        // Advanced first so doMoveToNextRow sees the row it is moving to; it stays advanced even
        // when that call throws.
        ++m_currentRow;
        return doMoveToNextRow();
    }

    @Override
    public void closeCursor() throws ErrorException
    {
        doCloseCursor();
    }

    /**
     * @return The listener that receives the warnings, null when none is set.
     */
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    @Override
    public void setWarningListener(IWarningListener in_listener)
    {
        m_warningListener = in_listener;
    }

    /**
     * Moves to the row getCurrentRow() names.
     *
     * @return True when there is such a row.
     * @throws ErrorException When the row cannot be read.
     */
    protected abstract boolean doMoveToNextRow() throws ErrorException;

    /**
     * Releases what the cursor holds.
     *
     * @throws ErrorException On failure.
     */
    protected abstract void doCloseCursor() throws ErrorException;
}
