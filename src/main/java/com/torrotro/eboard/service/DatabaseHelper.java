/*
 * Stores timestamped latitude/longitude rows in one SQLite table and reads back the rows for a
 * calendar day. The constructor hands the create statement to DatabaseService and opens the
 * database at once. Because of that, insertLocation and queryLocationHistoryForDate can use the
 * inherited database field directly. Times are written with DateUtility's long date format and
 * compared through SQLite's datetime(), so the query relies on that format being one datetime()
 * can parse.
 */
package com.torrotro.eboard.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.torrotro.eboard.util.DateUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/*******************************************************************************
 * SQLite helper for the location history table.
 ******************************************************************************/
public class DatabaseHelper extends DatabaseService {
    public static final String DB_NAME = "Eboard.db";
    private static final String LOCATION_TABLE_NAME = "LocationHistory";

    /**
     * "if not exists" makes the statement harmless on an existing database; SQLite assigns itemId.
     */
    private static final String CreateLocationTableStatement = "create table if not exists "
            + LOCATION_TABLE_NAME
            + "  ("
            + "itemId INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "latitude REAL," + "longitude REAL, "
            + "creationTime DATETIME);";



    public DatabaseHelper(Context context, String databaseFullPath) {
        super(context, DB_NAME, 1, Arrays.asList(
                CreateLocationTableStatement ));

        // Opened in the constructor, so database is ready for the methods below.
        open();
    }

    public void insertLocation(LocationItem locationItem){
        ContentValues values = new ContentValues();
        // The stored time is the moment of insertion; LocationItem's own creation time is not
        // written.
        values.put("creationTime", DateUtility.dateToLongString(new Date()));
        values.put("latitude", locationItem.getLatitude());
        values.put("longitude", locationItem.getLongitude());
        this.database.insert(LOCATION_TABLE_NAME, null, values);
    }

    public List<LocationItem> queryLocationHistoryForDate(Date date){
        List<LocationItem> result = new ArrayList<LocationItem>();
        Cursor c = null;
        try{
            String beginTimeString = DateUtility.dateToShortString(date);
            // The short date string gets " 00:00:00" and " 23:59:59" appended, and both bounds are
            // inclusive, so the range covers one whole day.
            String whereStatement = String.format("datetime(creationTime)>=datetime('%s') and datetime(creationTime)<=datetime('%s') "
                    , beginTimeString + " 00:00:00"
                    ,beginTimeString + " 23:59:59");
            c = this.database
                    .query(LOCATION_TABLE_NAME,
                            new String[]{"itemId", "latitude", "longitude", "creationTime"},
                            whereStatement, null, null, null, null, null);

            // Iterates by count after moveToFirst; with zero rows the loop body never runs and an
            // empty list is returned.
            int numRows = c.getCount();
            c.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                LocationItem entity = new LocationItem();
                entity.setItemId(c.getInt(0));
                entity.setLatitude(c.getDouble(1));
                entity.setLongitude(c.getDouble(2));
                // creationTime is converted back with the same long format used on insert.
                entity.setCreationTime(DateUtility.stringToLongDate(c.getString(3)));
                result.add(entity);
                c.moveToNext();
            }
        }catch(SQLException sqle){
            sqle.printStackTrace();
        }finally{
            // The cursor is closed whether or not reading failed.
            if (c != null && !c.isClosed())c.close();
        }
        return result;
    }


}
