package com.zenbebex.zenbebex.dataengine.metadata;

import com.zenbebex.dsi.dataengine.filters.IFilter;
import com.zenbebex.dsi.dataengine.interfaces.IMetadataSource;
import com.zenbebex.support.exceptions.ErrorException;

import java.util.List;

/**
 * Interface for MetadataSources that accept filters restricting the metadata they return.
 */
public interface IFilterableMetadataSource extends IMetadataSource {
    /**
     * Set the filters that need to be passed down; all of them form the constraints that the
     * returned metadata has to satisfy.
     *
     * @param i_filters  The filters that need to be used for filtering the metadata to be returned
     */
    void passdownFilters(List<IFilter> i_filters) throws ErrorException;
}
