package com.fenrino.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenrino.constant.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over one shared database handle; every static method needs openDataBase or
 * getSQLiteDatabase to have run first, or myDataBase is null.
 */
public class DatabaseController {

    public static SQLiteDatabase myDataBase = null;
    private static DataBaseHelper myDataBaseHelper = null;

    Context mContext;

    /*
     * Open database
     * */
    public void openDataBase(Context context) {
        this.mContext = context;
        // The helper and handle are created once per process; later calls keep the first context.
        if (myDataBaseHelper == null) {
            myDataBaseHelper = new DataBaseHelper(mContext);
            myDataBase = myDataBaseHelper.getWritableDatabase();
        }
    }

    /**
     * Get SQLite database instance
     */
    public static SQLiteDatabase getSQLiteDatabase(Context context) {
        if (myDataBaseHelper == null) {
            myDataBaseHelper = new DataBaseHelper(context);
            myDataBase = myDataBaseHelper.getWritableDatabase();
        }
        return myDataBase;
    }

    /*
     * remove all data from table
     * @param tableName
     * */

    public static void removeTable(String tableName) {
        myDataBase.delete(tableName, null, null);
    }

    /*
     * Add new data in table
     * @param tableName : name of table
     * @param contentValues : data
     * */
    public static long insertData(ContentValues contentValues, String tableName) {
        // Stays -1 when the insert throws, matching SQLite's own -1 for a failed insert.
        long result = -1;
        try {
            result = myDataBase.insert(tableName, null, contentValues);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /*
     * insert or update data according to unique id
     * @param tableName : name of table
     * @param contentValues : data
     * @param uniqueColumnName : coulmn name wher you want to update
     * @param uniqueColumnValue : unique id according to that update your data
     * */
    public static long insertUpdateData(ContentValues contentValues, String tableName, String uniqueColumnName, String uniqueColumnValue) {
        long result = -1;
        try {
            // Checks and then writes in two separate statements with no transaction around them.
            // Update returns the rows changed, while insert returns the new row id.
            if (checkRecordExist(tableName, uniqueColumnName, uniqueColumnValue)) {
                result = myDataBase.update(tableName, contentValues, uniqueColumnName + "=?", new String[]{String.valueOf(uniqueColumnValue)});
                return result;
            } else {
                result = myDataBase.insert(tableName, null, contentValues);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /*
     * update data according to unique id
     * @param tableName : name of table
     * @param contentValues : data
     * @param uniqueColumnName : coulmn name wher you want to update
     * @param uniqueColumnValue : unique id according to that update your data
     * */
    public static long updateData(ContentValues contentValues, String tableName, String uniqueColumnName, String uniqueColumnValue) {
        long result = -1;
        try {
            result = myDataBase.update(tableName, contentValues, uniqueColumnName + "=?", new String[]{String.valueOf(uniqueColumnValue)});
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;


    }

    /*
     * @param tableName :name of table
     * @param uniqueColumnName : coulmn name wher you want to update
     * @param uniqueColumnValue : unique id according to that update your data
     *
     * @return boolen - true if database contain entry
     * */
    public static boolean checkRecordExist(String tableName, String uniqueColumnName, String uniqueColumnValue) {
        boolean result = false;
        // Selects all columns just to count matches; any count above zero means the record exists.
        Cursor cursor = myDataBase.query(tableName, null, uniqueColumnName + "=?", new String[]{String.valueOf(uniqueColumnValue)}, null, null, null);
        if (cursor != null) {
            int cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                result = true;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * get total no of entry of specific table
     *
     * @param tableName
     * @return long - total no of entry in this table
     */
    public static long getCount(String tableName) {
        // Counts rows in the table with a COUNT query instead of loading them.
        long count = DatabaseUtils.queryNumEntries(myDataBase, tableName);
        Utils.SOP("isDataExit " + count);
        return count;
    }

    /**
     * Remove record from table
     *
     * @param tableName  :name of specific table
     * @param columnID   : id of column
     * @param rowIDvalue : id of specific row
     * @return boolean : true if operations success
     */
    public static boolean deleteRow(String tableName, String columnID, String rowIDvalue) {
        boolean result = false;
        try {
            String where = columnID + "=?";
            if (myDataBase.delete(tableName, where, new String[]{rowIDvalue}) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /*
     * fetch Data From table
     * @param tablename: name of table from retrive data
     * */
    public static ArrayList<JSONObject> fetchAllDataFromValues(String tablename) {
        JSONObject jsonObject = null;
        // Table names cannot be bound as arguments, so the name is concatenated into the SQL text.
        String fetchAllQuery = "SELECT * FROM " + tablename;
        Utils.SOP("===fetchAllDataFromValues"+fetchAllQuery);
        Cursor cursor = myDataBase.rawQuery(fetchAllQuery, null);
        ArrayList<JSONObject> arrayListRecords = new ArrayList<JSONObject>();
        if (cursor != null) {
            cursor.moveToFirst();
            // Every column is read as a string, so numbers come back as text in the JSON; an empty
            // table gives an empty list.
            for (int i = 0; i < cursor.getCount(); i++) {
                jsonObject = new JSONObject();
                for (int k = 0; k < cursor.getColumnCount(); k++) {
                    String coulName = cursor.getColumnName(k);
                    String colgetString = cursor.getString(k);
                    try {
                        jsonObject.put(coulName, colgetString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                arrayListRecords.add(jsonObject);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayListRecords;
    }

    public static ArrayList<JSONObject> fetchDataByGroup(String tableName, String groupColumnName) {
        JSONObject jsonObject = null;
        // Sorts the rows on the given column in descending order. It does not GROUP BY.
        String fetchAllQuery = "SELECT * FROM " + tableName + " ORDER  BY " + groupColumnName + " DESC ";
        Cursor cursor = myDataBase.rawQuery(fetchAllQuery, null);
        ArrayList<JSONObject> arrayListRecords = new ArrayList<JSONObject>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                jsonObject = new JSONObject();
                for (int k = 0; k < cursor.getColumnCount(); k++) {
                    String coulName = cursor.getColumnName(k);
                    String colgetString = cursor.getString(k);
                    try {
                        jsonObject.put(coulName, colgetString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                arrayListRecords.add(jsonObject);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayListRecords;
    }

    /**
     * get all on screen data where not displayed yet
     *
     * @param screenID  : on which screen you want to show data
     */
    public static ArrayList<JSONObject> fetchOnScreenData(String screenID ) {
        JSONObject jsonObject = null;
        // Only rows not yet displayed are returned, i.e. is_display still at its default 0.
        String fetchAllQuery = "SELECT * FROM on_screen" + " Where " + "(" + Table.ON_SCREEN_COLUMN.screen_name + " = ?" + " AND "+Table.ON_SCREEN_COLUMN.is_display+" = 0)";
        Utils.SOP("===query fetchDataFromId "+fetchAllQuery);
        Cursor cursor = myDataBase.rawQuery(fetchAllQuery, new String[]{screenID});
        ArrayList<JSONObject> arrayListRecords = new ArrayList<JSONObject>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                jsonObject = new JSONObject();
                for (int k = 0; k < cursor.getColumnCount(); k++) {
                    String coulName = cursor.getColumnName(k);
                    String colgetString = cursor.getString(k);
                    try {
                        jsonObject.put(coulName, colgetString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                arrayListRecords.add(jsonObject);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayListRecords;
    }



    /** get data from single/multiple column using id
     * @param columnName : column from which you want to retrive data
     * @param inUniqueColumn : in which column you want to find id
     * @param inUniqueid : in which id you want to find data
     * @param tablename : name of table
     */
    public static String getDataUsingMultipleIds(String columnName, String inUniqueColumn, String inUniqueid, String tablename) {
        List<String> idArgs = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        // Splits a comma list such as "'a', b,,'c''d'" into the bound values a, b and c'd; quotes
        // are stripped, doubled quotes are unescaped and empty items are dropped.
        for (String id : inUniqueid.split(",")) {
            String value = id.trim();
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            } else if (value.isEmpty()) {
                continue;
            }
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            idArgs.add(value);
        }
        // One placeholder is added for each kept id, so the values are bound rather than inserted
        // into the SQL text.
        String selectQuery = "SELECT "+columnName+" FROM " + tablename+" Where " + inUniqueColumn + " IN (" + placeholders + ")";
        Cursor cursor = myDataBase.rawQuery(selectQuery, idArgs.toArray(new String[0]));
        List<String> labels = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Joins matches in cursor order, e.g. "Delhi, Pune"; no match gives an empty string.
        return TextUtils.join(", ", labels);
    }

    /*
     * get list of specific column
     * */

    public static ArrayList<String> fetchAllDataSpecificColumn(String columnName, String tablename) {
        String selectQuery = "SELECT "+columnName+" FROM " + tablename;
        Cursor cursor = myDataBase.rawQuery(selectQuery, null);
        List<String> labels = new ArrayList<String>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    labels.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The list is created as an ArrayList above, so this cast always succeeds.
        ArrayList<String> listdata = (ArrayList) labels;
        return listdata;
    }


}
