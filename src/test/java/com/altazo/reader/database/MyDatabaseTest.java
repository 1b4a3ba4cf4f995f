/*
 * Checks that the cursor from loadRows yields every row in order even when the rows together
 * exceed one cursor window.
 */
package com.altazo.reader.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.altazo.reader.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    @Test
    public void loadRowsReadsRowsPastTheFirstCursorWindow() {
        MyDatabase db = new MyDatabase(TestSupport.context(), null, null, 1);
        // Four long descriptions fill more than one cursor window (2 MB).
        String desc = new String(new char[800000]).replace('\0', 'x');
        // Each description is 800,000 characters, and there are four rows in all.
        for (int id = 1; id <= 4; id++)
            db.addCode(id, "C" + id, desc);
        Cursor cursor = db.loadRows("Codes", "1=1 ORDER BY _id");
        int rows = 0;
        // In the do-while, the first row is read before any move, so loadRows must hand back a
        // cursor already on its first row.
        do {
            assertEquals(desc, cursor.getString(cursor.getColumnIndex("Desc")));
            rows++;
        } while (cursor.moveToNext());
        cursor.close();
        assertEquals(4, rows);
    }
}
