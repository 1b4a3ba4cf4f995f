/*
 * Checks the code-scanner screen. On first open, with empty code tables, it syncs them and then
 * launches the barcode capture activity. The scan result handed back is looked up, shown in the
 * session language, recorded in Codes_Search and uploaded. The first test follows the English path
 * through to the server's Code_Searches row. The second shows that an unknown code gives
 * not-found, that an Arabic session gets Arabic text, and that only the known code is recorded.
 */
package com.altazo.reader.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.altazo.reader.R;
import com.altazo.reader.TestSupport;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    private final Context context = TestSupport.context();

    @Test
    public void scannedCodeIsTranslatedStoredAndUploaded() throws Exception {
        String server = TestSupport.useServer();
        DashboardActivity dashboard = DashboardActivityTest.firstRunDashboard();
        dashboard.findViewById(R.id.lnrScanCode).performClick();
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The code tables are empty: they are synced, then the scanner opens.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null));
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanner.getComponent().getClassName());

        // receiveResult delivers the reply to onActivityResult as a real capture would, with the
        // scanned text in SCAN_RESULT.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1002"));
        assertEquals("Gate 2: the entrance next to the water fountains.", ((TextView) scan.findViewById(R.id.txtResult)).getText().toString());
        MyDatabase db = new MyDatabase(context, null, null, 1);
        // Scanned value 1002 maps to Code_ID 2. Its Status becomes 1 only after asynchronous work,
        // so the test idles before the server check.
        assertTrue(TestSupport.idleUntil(() -> "1".equals(db.getColumnValue("Codes_Search", "Status", "Code_ID=2"))));
        // Asks the server for the search of code 2 in language 1, the English row, to confirm the
        // upload arrived.
        String rows = DashboardActivityTest.post(server + "/mobile/Api.php", "tablename=Code_Searches&where="
                + URLEncoder.encode("code_id='2' AND lang_id='1'", "UTF-8"));
        assertTrue(rows, rows.contains("\"success\":1"));
    }

    @Test
    public void unknownCodeIsNotFoundAndArabicGetsArabic() {
        TestSupport.useServer();
        DashboardActivityTest.firstRunDashboard();
        // Switched after the first sync but before the scan screen is built, so the lookup returns
        // the Arabic text.
        Session.Write(context, Session.LANG_CODE, "ar");
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null));
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        TextView result = scan.findViewById(R.id.txtResult);

        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9999"));
        assertEquals(context.getString(R.string.not_found), result.getText().toString());
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1001"));
        assertEquals("البوابة 1: المدخل الرئيسي من الجهة الشرقية.", result.getText().toString());
        // Two codes were scanned but only one row exists: 9999 matched nothing and was not
        // recorded, and 1001 was stored as Code_ID 1.
        Cursor searches = new MyDatabase(context, null, null, 1).loadRows("Codes_Search", "1=1");
        assertEquals(1, searches.getCount());
        assertEquals(1, searches.getInt(searches.getColumnIndex("Code_ID")));
        searches.close();
    }
}
