package com.JalsaNo.DB;

/**
 * Thrown when the column names, types and constraints given to build a CREATE TABLE query do
 * not have the same length. Checked, and deliberately not an SQLException.
 */
public class ImproperTablesArgumentsException extends Exception {

    public ImproperTablesArgumentsException() {
        super("Table columns, types and constraints must have the same number of entries");
    }
}
