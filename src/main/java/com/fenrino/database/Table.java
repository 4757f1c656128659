/*
 * Names the six tables and their columns and builds the CREATE TABLE statements DataBaseHelper
 * runs. Enum constants are concatenated into SQL by name, so renaming a constant renames its
 * column. The city, state and country tables share the generic ID and NAME columns.
 */
package com.fenrino.database;

public class Table {

    public static final String work = "work";
    public static final String school = "school";
    public static final String CITY = "city";

    public static final String COUNTRY = "country";
    public static final String STATE = "state";
    public static final String ON_SCREEN = "on_screen";
    public static final String ID = "id";
    public static final String NAME = "name";


    //----------------schoolColumn--------------
    public enum schoolColumn {
        /**
         * Each constant's name is a school column, and the constants are listed in the table's
         * column order.
         */
        id, id_university, id_state, id_city, university, city_name,state_name
    }

    //----------------workColumn--------------
    public enum workColumn {
        id, organisation_name
    }

    //----------------onscreen--------------
    public enum ON_SCREEN_COLUMN {
        /**
         * These are on_screen's columns besides its generic ID key. Rows with is_display = 0 for a
         * given screen_name are what DatabaseController selects.
         */
        on_screen_id, header_text, header_color, description_text, description_color, button_color_code, background_color,screen_name,is_display
    }

    /**
     * Example: this builds "CREATE TABLE school (id INTEGER PRIMARY KEY,id_university
     * VARCHAR,...,state_name VARCHAR)". INTEGER PRIMARY KEY makes id the SQLite rowid alias, so
     * inserts without an id get one assigned.
     */
    static final String SQL_CREATE_SCHOOL = "CREATE TABLE "
            + school + " ("
            + schoolColumn.id + " INTEGER PRIMARY KEY,"
            + schoolColumn.id_university + " VARCHAR,"
            + schoolColumn.id_state + " VARCHAR,"
            + schoolColumn.id_city + " VARCHAR,"
            + schoolColumn.university + " VARCHAR,"
            + schoolColumn.city_name + " VARCHAR,"
            + schoolColumn.state_name + " VARCHAR"
            + ")";

    static final String SQL_CREATE_WORK = "CREATE TABLE "
            + work + " ("
            + workColumn.id + " INTEGER PRIMARY KEY,"
            + workColumn.organisation_name + " VARCHAR"
            + ")";

    static final String SQL_CREATE_CITY = "CREATE TABLE "
            + CITY + " ("
            + ID + " INTEGER PRIMARY KEY,"
            + NAME + " VARCHAR"
            + ")";

    static final String SQL_CREATE_STATE = "CREATE TABLE "
            + STATE + " ("
            + ID + " INTEGER PRIMARY KEY,"
            + NAME + " VARCHAR"
            + ")";

    static final String SQL_CREATE_COUNTRY = "CREATE TABLE "
            + COUNTRY + " ("
            + ID + " INTEGER PRIMARY KEY,"
            + NAME + " VARCHAR"
            + ")";

    /**
     * on_screen is keyed by the shared ID column, while on_screen_id is a plain VARCHAR.
     * is_display defaults to 0, so new rows start unmarked.
     */
    static final String SQL_CREATE_ON_SCREEN = "CREATE TABLE "
            + ON_SCREEN + " ("
            + ID + " INTEGER PRIMARY KEY,"
            + ON_SCREEN_COLUMN.on_screen_id + " VARCHAR,"
            + ON_SCREEN_COLUMN.header_text + " VARCHAR,"
            + ON_SCREEN_COLUMN.header_color + " VARCHAR,"
            + ON_SCREEN_COLUMN.description_text + " VARCHAR,"
            + ON_SCREEN_COLUMN.description_color + " VARCHAR,"
            + ON_SCREEN_COLUMN.button_color_code + " VARCHAR,"
            + ON_SCREEN_COLUMN.background_color + " VARCHAR,"
            + ON_SCREEN_COLUMN.screen_name + " VARCHAR,"
            + ON_SCREEN_COLUMN.is_display + " INTEGER DEFAULT 0"
            + ")";


}
