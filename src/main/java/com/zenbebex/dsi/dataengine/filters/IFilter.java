package com.zenbebex.dsi.dataengine.filters;

import com.zenbebex.dsi.dataengine.utilities.DataWrapper;
import com.zenbebex.dsi.dataengine.utilities.MetadataSourceColumnTag;

/**
 * A condition on one metadata column.
 */
public interface IFilter
{
    /**
     * @return The column the condition is on.
     */
    MetadataSourceColumnTag getColumnTag();

    /**
     * @param in_value The column's value.
     * @return True when the value passes.
     */
    boolean filter(DataWrapper in_value);
}
