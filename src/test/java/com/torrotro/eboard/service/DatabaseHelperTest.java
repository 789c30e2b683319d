/*
 * Checks that a day's history query returns exactly that day's rows, from midnight through
 * 23:59:59 and in time order, and leaves out the rows one second before and after.
 */
package com.torrotro.eboard.service;

import static org.junit.Assert.assertEquals;

import com.torrotro.eboard.util.DateUtility;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void dayQueryKeepsItsOwnDayUpToTheLastSecond() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.DB_NAME);
        // Times are stored as text in the long date form, one second on either side of each edge
        // of the queried day.
        for (String time : new String[] {"2024-03-04 23:59:59", "2024-03-05 00:00:00",
                "2024-03-05 23:59:59", "2024-03-06 00:00:00"}) {
            helper.database.execSQL("insert into LocationHistory (latitude, longitude, creationTime)"
                    + " values (1, 2, ?)", new Object[] {time});
        }
        // Months are zero-based, so (2024, 2, 5) is 5 March 2024.
        List<LocationItem> rows = helper.queryLocationHistoryForDate(DateUtility.generateDate(2024, 2, 5));
        assertEquals(2, rows.size());
        assertEquals("2024-03-05 00:00:00", DateUtility.dateToLongString(rows.get(0).getCreationTime()));
        assertEquals("2024-03-05 23:59:59", DateUtility.dateToLongString(rows.get(1).getCreationTime()));
    }
}
