package com.zenbebex.dsi.dataengine.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The contexts of an execution call, one per run.
 */
public class ExecutionContexts
{
    /**
     * Insertion order is kept, so the iterator hands contexts back in the order addContext
     * received them.
     */
    private final List<ExecutionContext> m_contexts = new ArrayList<>();

    /**
     * @param in_context A context to run.
     */
    public void addContext(ExecutionContext in_context)
    {
        m_contexts.add(in_context);
    }

    /**
     * @return The contexts, in order.
     */
    public Iterator<ExecutionContext> contextIterator()
    {
        return m_contexts.iterator();
    }
}
