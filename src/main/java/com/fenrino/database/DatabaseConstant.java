/*
 * Database file name and schema version; raising the version makes DataBaseHelper rebuild all
 * tables.
 */
package com.fenrino.database;

public class DatabaseConstant {
    static final int DATABASE_VERSION = 1;
    public static final String DB_NAME = "gitr";
}
