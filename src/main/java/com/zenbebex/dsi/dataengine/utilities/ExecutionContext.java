package com.zenbebex.dsi.dataengine.utilities;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The parameter values of one execution.
 */
public class ExecutionContext
{
    private final Collection<ParameterInputValue> m_inputs;

    /**
     * @param in_inputs The parameter values, in parameter order.
     */
    public ExecutionContext(Collection<ParameterInputValue> in_inputs)
    {
        // Copied so later changes to the caller's collection do not reach this context; a null
        // collection throws NullPointerException.
        m_inputs = new ArrayList<>(in_inputs);
    }

    /**
     * @return The parameter values, in parameter order.
     */
    public Collection<ParameterInputValue> getInputs()
    {
        return m_inputs;
    }
}
