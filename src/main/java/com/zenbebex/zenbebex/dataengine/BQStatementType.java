package com.zenbebex.zenbebex.dataengine;

/**
 * This enum represents the possible statement types supported
 * by BigQuery. It determines which type out of the three is
 * applicable to the current statement.
 */
public enum BQStatementType {

    /**
     * Standard select SQL statement.
     */
    SELECT_STATEMENT,

    /**
     * SQL statement that produces a row count, like insert, delete or update.
     */
    ROW_COUNT_DML_STATEMENT,

    /**
     * Statement that performs execution of a procedure.
     */
    PROCEDURE_STATEMENT;

}
