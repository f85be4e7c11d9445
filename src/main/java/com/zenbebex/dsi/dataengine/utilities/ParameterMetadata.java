package com.zenbebex.dsi.dataengine.utilities;

/**
 * A parameter's position, direction and type.
 */
public class ParameterMetadata
{
    /**
     * No range check is made here; callers keep the index 1-based.
     */
    private final int m_paramIndex;
    private final ParameterType m_paramType;
    private final TypeMetadata m_typeMetadata;

    /**
     * @param in_paramIndex The 1-based position.
     * @param in_paramType  The direction.
     * @param in_sqlType    The java.sql.Types code.
     */
    public ParameterMetadata(int in_paramIndex, ParameterType in_paramType, short in_sqlType)
    {
        m_paramIndex = in_paramIndex;
        m_paramType = in_paramType;
        // Only the type code is set; both type names stay null until set on the returned metadata.
        m_typeMetadata = TypeMetadata.createTypeMetadata(in_sqlType);
    }

    /**
     * @return The 1-based position.
     */
    public int getParameterIndex()
    {
        return m_paramIndex;
    }

    /**
     * @return The direction.
     */
    public ParameterType getParameterType()
    {
        return m_paramType;
    }

    /**
     * @return The type.
     */
    public TypeMetadata getTypeMetadata()
    {
        return m_typeMetadata;
    }
}
