package com.altazo.reader.apps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.database.RemoteDatabase;
import com.altazo.reader.rest.APICallBack;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Scans a code and shows its translation in the current language. A known code is recorded in
 * Codes_Search and uploaded. When the Codes table is empty, the code tables are synced first.
 */
public class ScanCodeActivity extends AppCompatActivity {

    private MyDatabase dbHandler;
    private TextView txtCode, txtResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        setTitle(R.string.scan_code_title);

        boolean NightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (NightMode)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        txtCode = findViewById(R.id.txtCode);
        txtResult = findViewById(R.id.txtResult);

        Button btnScan = findViewById(R.id.btnScan);
        btnScan.setOnClickListener(v -> new IntentIntegrator(ScanCodeActivity.this).initiateScan());

        // The scanner opens by itself only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            String codesCount = dbHandler.getColumnValue("Codes", "Count(_id)", "1=1");
            if (codesCount.trim().length() == 0 || codesCount.trim().equals("0"))
                syncData();
            else
                new IntentIntegrator(this).initiateScan();
        }
    }

    /**
     * Syncs the code tables, then opens the scanner. On error only a toast is shown; the Scan
     * button still works.
     */
    private void syncData() {
        String[] tables = {"Codes", "Codes_Translation", "Locations", "Codes_Location"};
        new APIFunction(ScanCodeActivity.this).syncDatabase(tables, new APICallBack() {
            @Override
            public void onSuccess(Object o) {
                new IntentIntegrator(ScanCodeActivity.this).initiateScan();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Contents are null when the scan was cancelled.
            if (result.getContents() != null)
                showResult(result.getContents());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showResult(String code) {
        txtCode.setText(code);
        String langCode = Session.getLangCode(getApplicationContext());
        String translation = dbHandler.findCodeTranslation(code, langCode);
        if (translation == null || translation.trim().length() == 0)
            txtResult.setText(getString(R.string.not_found));
        else
            txtResult.setText(translation);

        // Only a code found in the Codes table is recorded; Status 0 marks it as not yet uploaded.
        int codeId = findId("Select _id FROM Codes Where Code=?", code);
        if (codeId > 0) {
            int langId = findId("Select _id FROM Languages Where Code=?", langCode);
            String userId = Session.Read(getApplicationContext(), "UserId");
            int deviceId = userId.trim().length() > 0 ? Integer.parseInt(userId.trim()) : 0;
            dbHandler.addCodeSearch(0, codeId, langId, deviceId, 0);
            RemoteDatabase.UploadSearchCode(getApplicationContext());
        }
    }

    // The first column of the first row as an int, 0 when there is no row.
    private int findId(String query, String value) {
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{value});
        int id = 0;
        if (cursor.moveToFirst())
            id = cursor.getInt(0);
        cursor.close();
        db.close();
        return id;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
