package com.zenbebex.zenbebex.dataengine.metadata;

import com.zenbebex.dsi.dataengine.utilities.ColumnMetadata;
import com.zenbebex.dsi.dataengine.utilities.Nullable;
import com.zenbebex.dsi.dataengine.utilities.TypeMetadata;

/**
 * Column metadata carrying the BigQuery type name, the nullability mode and the ordinal position.
 */
public class BQColumnMetadata extends ColumnMetadata
{
    /**
     * A string representing the BQ type for this column meta data
     */
    private String m_bqTypeName;
    
    /**
     * A string representing the nullability for this column meta data
     */
    private String m_nullable = "UNKNOWN";
    
    /**
     * An integer representing the ordinal position for this column meta data
     */
    private int m_columnPosition = 1;
    
    /**
     * The type metadata is passed straight to the base class; it may throw NullPointerException.
     */
    public BQColumnMetadata(TypeMetadata in_typeMetadata)
        throws NullPointerException
    {
        super(in_typeMetadata);
    }

    /**
     * Returns the bq Type name of this column
     */
    public String getBqTypeName()
    {
        return m_bqTypeName;
    }

    /**
     * Returns the Nullable value of this column
     */
    @Override
    public Nullable getNullable()
    {
        Nullable result;

        // Convert the mode string to Nullable
        if (m_nullable != null && m_nullable.equals("NULLABLE")) {
            result = Nullable.NULLABLE;
        }
        else if (m_nullable != null && m_nullable.equals("REQUIRED")) {
            result = Nullable.NO_NULLS;
        }
        else {
            result = Nullable.UNKNOWN;
        }

        return result;
    }    

    /**
     * Returns the position of this column
     */
    public int getPosition()
    {
        return m_columnPosition;
    }

    /**
     * Set the bq Type Name for this column
     */
    public void setbqTypeName(String in_bqTypeName)
    {
        m_bqTypeName = in_bqTypeName;
    }

    /**
     * Set the nullable value of this column
     */    
    public void setNullable(String in_nullable)
    {
        // Null is accepted and later read as UNKNOWN nullability.
        m_nullable = in_nullable;
    }    

    /**
     * Set the position value of this column
     */     
    public void setPosition(int in_columnPosition)
    {
        // Positions start at 1 by default; the value is reported as-is as ORDINAL_POSITION.
        m_columnPosition = in_columnPosition;
    }    
    
}
