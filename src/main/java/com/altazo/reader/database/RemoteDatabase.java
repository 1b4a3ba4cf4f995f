/*
 * Keeps the local MyDatabase in step with a remote API over Volley, and sends local search records
 * and device registration back to the server. CheckUpdates compares server checksums with the
 * newest checksum stored per table in tb_tables_updates. For each table whose checksum differs it
 * calls SyncTable, which posts the table name, passes each returned row to the matching MyDatabase
 * add method and deletes local rows whose id the server did not return; its callback then records
 * the new checksum. UploadSearchCode posts unsent Codes_Search rows and marks them once the server
 * accepts them, and RegisterDevice registers once and keeps the identifiers in Session. All
 * requests go through the shared VolleySingleton queue, so their listeners run after the calling
 * method has returned.
 */
package com.altazo.reader.database;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altazo.reader.R;
import com.altazo.reader.apps.DashboardActivity;
import com.altazo.reader.classes.Session;
import com.altazo.reader.rest.APIFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDatabase {

    /**
     * Base endpoint. The other endpoints are built by replacing "Api.php" with the name of a
     * sibling script (SaveSearch.php, CheckUpdate.php, Register.php), and every URL passes through
     * Session.ServerUrl before it is used.
     */
    public static final String URL_TABLE_ROWS = "https://reader-api.example/mobile/Api.php";

    /**
     * Returns false at once when there is no connectivity or when queueing the request throws.
     * Otherwise it returns result[0] as it stands when the method ends. Rows are stored inside the
     * response listener, and callBack.onSuccess is the signal that the response was handled.
     */
    private boolean SyncTable(final Context context, final MyDatabase dbHandler, final String TableName, final VolleyCallBack callBack){
        if(!Session.CheckConnectivityStatus(context))
            return false;

        // A one-element array lets the anonymous listeners assign the flag, because captured
        // locals must be effectively final.
        final boolean[] result = {true};

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Session.ServerUrl(context, URL_TABLE_ROWS), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A success value of 1 means the rows are in "data". Any other value means the
                    // server sent a "message" instead.
                    if (jsonObject.getInt("success") == 1) {
                        StringBuilder list = new StringBuilder();
                        // "data" is read as a string and then parsed again into a JSONArray.
                        JSONArray data = new JSONArray(jsonObject.getString("data"));
                        Log.d("SyncTable: "+TableName,"Rows found " + data.length());
                        // The loop also stops early if context or dbHandler is null, so nothing
                        // further is stored in that case.
                        for (int i=0;i<data.length() && context!=null && dbHandler != null;i++){
                            JSONObject dataobj = data.getJSONObject(i);
                            // The table name is lower-cased before the match, so "Languages" and
                            // "languages" reach the same branch. An unknown name matches no case,
                            // so nothing is inserted for it, but its row_id is still collected for
                            // the delete step below.
                            switch (TableName.toLowerCase()){
                                case "languages":
                                    dbHandler.addLanguage(Integer.parseInt(dataobj.getString("row_id")),dataobj.getString("lang_name"),dataobj.getString("lang_code"));
                                    break;
                                case "codes":
                                    dbHandler.addCode(Integer.parseInt(dataobj.getString("row_id")),dataobj.getString("code_name"), dataobj.getString("code_desc"));
                                    break;
                                case "codes_location":
                                    dbHandler.addCodeLocation(Integer.parseInt(dataobj.getString("row_id")),Integer.parseInt(dataobj.getString("code_id")),Integer.parseInt(dataobj.getString("loc_id")),
                                            dataobj.getString("loc_desc"), dataobj.getString("loc_numCode"));
                                    break;
                                case "codes_translation":
                                    dbHandler.addCodeTranslation(Integer.parseInt(dataobj.getString("row_id")),Integer.parseInt(dataobj.getString("code_id")),Integer.parseInt(dataobj.getString("lang_id")),
                                            dataobj.getString("tans_text"));
                                    break;
                                case "locations":
                                    dbHandler.addLocation(Integer.parseInt(dataobj.getString("row_id")),dataobj.getString("loc_name"));
                                    break;
                                case "company":
                                    dbHandler.addCompany(Integer.parseInt(dataobj.getString("row_id")),dataobj.getString("comp_name"), dataobj.getString("comp_logo"));
                                    break;
                                case "ads_types":
                                    dbHandler.addAdsType(Integer.parseInt(dataobj.getString("row_id")),dataobj.getString("type_name"));
                                    break;
                                case "ads_types_translation":
                                    dbHandler.addAdsTranslation(Integer.parseInt(dataobj.getString("row_id")),Integer.parseInt(dataobj.getString("type_id")),Integer.parseInt(dataobj.getString("lang_id")),
                                            dataobj.getString("tans_text"));
                                    break;
                                case "advertising":
                                    dbHandler.addAdvertising(Integer.parseInt(dataobj.getString("row_id")),Integer.parseInt(dataobj.getString("code_id")),Integer.parseInt(dataobj.getString("lang_id")),Integer.parseInt(dataobj.getString("type_id")),Integer.parseInt(dataobj.getString("comp_id")),
                                            dataobj.getString("ads_desc"), dataobj.getString("ads_price"), dataobj.getString("ads_subscriptionDate"), dataobj.getString("ads_expirationDate"));
                                    break;
                                case "azkar":
                                    dbHandler.addAzkar(Integer.parseInt(dataobj.getString("row_id")),Integer.parseInt(dataobj.getString("lang_id")),dataobj.getString("azkar_name"),dataobj.getString("azkar_image"),dataobj.getString("azkar_audio"),Integer.parseInt(dataobj.getString("azkar_type")));
                                    break;
                                case "azkar_details":
                                    dbHandler.addAzkarDetails(Integer.parseInt(dataobj.getString("row_id")),Integer.parseInt(dataobj.getString("azkar_id")),dataobj.getString("azkar_details"),Integer.parseInt(dataobj.getString("azkar_times")),dataobj.getString("row_notes"));
                                    break;
                                case "site_content":
                                    dbHandler.addContent(Integer.parseInt(dataobj.getString("row_id")),dataobj.getString("content_title"),dataobj.getString("content_name"),dataobj.getString("content_value_ar"),dataobj.getString("content_value_en"));
                                    break;
                                case "cities":
                                    dbHandler.addCity(Integer.parseInt(dataobj.getString("row_id")),dataobj.getString("country"),dataobj.getString("city"),dataobj.getString("lat"),dataobj.getString("lng"),dataobj.getString("capital"),dataobj.getString("iso2"));
                                    break;
                            }
                            // Ids are collected for every table except cities. For cities the list
                            // stays empty, so the delete step is skipped and no local cities row
                            // is removed.
                            if(!TableName.toLowerCase().equals("cities"))
                                list.append(", ").append(Integer.parseInt(dataobj.getString("row_id")));
                        }


                        // Each id is appended as ", id". For ids 3 and 7 the builder holds ", 3,
                        // 7"; substring(1) drops the first comma and trim gives "3, 7", so
                        // deleteAll removes rows whose _id is NOT IN (3, 7). An empty data array
                        // leaves the builder empty, so no rows are deleted.
                        if(list.toString().length() > 1) {
                            String Rows_List = list.toString().substring(1).trim();
                            Log.d("SyncTable: "+TableName,"Delete Rows ID NOT IN (" + Rows_List + ")");
                            // Delete rows after get rows list
                            if (dbHandler != null)
                                dbHandler.deleteAll(TableName, "_id NOT IN (" + Rows_List + ")");
                        }

                    } else {
                        // This branch clears result[0], but callBack.onSuccess below still runs.
                        // The caller's checksum is therefore recorded even when the server reports
                        // no rows.
                        String message = jsonObject.getString("message");
                        Log.i("SyncTable: "+TableName,"No Rows: " + message);
                        result[0] = false;
                    }
                    callBack.onSuccess();
                } catch (JSONException e) {
                    String msg = e.getMessage();
                    // A message whose text is "null" is replaced with the cannot_connect string
                    // before it is logged.
                    if(msg.equals("null"))
                        msg = context.getString(R.string.cannot_connect);
                    Log.e("SyncTable: "+TableName,"JSONException: " + msg);
                    e.printStackTrace();
                    result[0] = false;
                }
            }
        }, new Response.ErrorListener() { @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("SyncTable: "+TableName,"VolleyError: " + error.getMessage());
            result[0] = false;
        }
        }) {

            // POST parameters of the request
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The only POST parameter is the table name, which picks the server table to
                // return.
                Map<String, String> params = new HashMap<>();
                params.put("tablename", TableName);
                return params;
            }
        };


        try {
            // An exception while queueing is logged and turned into a false return. The listeners
            // never run in that case.
            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }catch (Exception e){
            Log.e("SyncTable: "+TableName,"VolleyError: "+e.getMessage());
            return false;
        }
        return result[0];
    }

    /**
     * Static. Sends one POST per Codes_Search row whose Status is 0. A row is set to Status 1 only
     * after the server answers success 1, so rows that failed or were rejected stay at 0 and are
     * sent again on a later call.
     */
    public static void UploadSearchCode(final Context context){
        try{
            if(!Session.CheckConnectivityStatus(context))
                return;
            Log.i("UploadSearchCode","Start upload code");
            String URL_SaveSearch = Session.ServerUrl(context, URL_TABLE_ROWS.replace("Api.php","SaveSearch.php"));
            final MyDatabase db = new MyDatabase(context,null,null,1);
            // Only rows with Status=0 are loaded, which keeps rows that were already uploaded out
            // of the batch.
            Cursor cursor = db.loadRows("Codes_Search","Status=0");
            if(cursor.getCount()>0) {
                Log.i("UploadSearchCode", "Code search found rows: " + cursor.getCount());
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    do {
                        // Column 0 is read as the row id. It and the values below are final so the
                        // anonymous request can capture them.
                        final int ID = cursor.getInt(0);
                        final int CodeID = cursor.getInt(cursor.getColumnIndex("Code_ID"));
                        final int LangID = cursor.getInt(cursor.getColumnIndex("Language_ID"));
                        final int DeviceID = cursor.getInt(cursor.getColumnIndex("Device_ID"));
                        // The stored LastUpdate text is sent unchanged as search_time.
                        final String LastUpdate = cursor.getString(cursor.getColumnIndex("LastUpdate"));

                        // save code in the server
                        StringRequest stringRequestSaveSearch = new StringRequest(Request.Method.POST, URL_SaveSearch, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int status = jsonObject.getInt("success");
                                    if (status == 1) {
                                        // Marks the local row as uploaded, so the next Status=0
                                        // query leaves it out.
                                        db.updateCodeSearch(ID, 1);
                                        Log.i("UploadSearchCode", "Code uploaded " + ID);
                                    }
                                } catch (JSONException e) {
                                    Log.e("UploadSearchCode", "JSONException: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("UploadSearchCode", "VolleyError: " + error.getMessage());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("code_id", Integer.toString(CodeID));
                                params.put("lang_id", Integer.toString(LangID));
                                params.put("device_id", Integer.toString(DeviceID));
                                params.put("search_time", LastUpdate);
                                return params;
                            }
                        };

                        // Each row gets its own request. Responses can arrive in any order, and
                        // each one updates only its own row.
                        VolleySingleton.getInstance(context).addToRequestQueue(stringRequestSaveSearch);
                    } while (cursor.moveToNext());
                }
            }else{
                Log.i("UploadSearchCode","No Codes to upload");
            }
            cursor.close();
            db.close();
        }catch (Exception e){
            Log.e("UploadSearchCode","Exception: "+e.getMessage());
            // Any exception in the whole upload is logged and shown as a short toast made of the
            // error string and the exception message.
            Toast.makeText(context, context.getString(R.string.error)+"\n"+e.getMessage(),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Private. It works out which tables changed on the server and syncs only those, or runs a
     * full sync on the first run or when Languages is empty. Errors are logged or ignored, and a
     * later call checks again.
     */
    private void CheckUpdates(final Context context) {
        try {
            if (!Session.CheckConnectivityStatus(context))
                return;
            Log.i("CheckUpdates", "Start check for updates..");
            // The default filter "1=1" asks the server for all checksums when no local update
            // history exists.
            StringBuilder where = new StringBuilder("1=1");
            final MyDatabase db = new MyDatabase(context, null, null, 1);
            // The alias tbl lets the subquery pick the highest _id for each Name, so the cursor
            // holds one row per table: its latest checksum.
            Cursor cursor = db.loadRows("tb_tables_updates tbl", "_id IN (Select Max(_id) From tb_tables_updates Where Name=tbl.Name)");
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                cursor.moveToFirst();
                StringBuilder check_list = new StringBuilder();
                do {
                    // The checksums are joined as ", a, b". The leading comma is removed below, so
                    // the server is asked only for checksums NOT IN (a, b).
                    check_list = check_list.append(", ").append(cursor.getString(cursor.getColumnIndex("Checksum")));
                } while (cursor.moveToNext());
                StringBuilder trim_check_list = new StringBuilder(check_list.substring(1)); //to remove first comma
                where = new StringBuilder(" checksum NOT IN (" + trim_check_list.toString().trim() + ") ".trim());
            }
            cursor.close();

            // A final copy of the filter, so getParams in the anonymous request can capture it.
            final String finalWhere = where.toString();
            final String URL_CheckUpdate = Session.ServerUrl(context, URL_TABLE_ROWS.replace("Api.php", "CheckUpdate.php"));

            // Load checksum updates from server
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CheckUpdate, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        final boolean[] updated = {false};
                        // FirstTime defaults to true, so a fresh install skips the per-table
                        // checks and goes to the full-sync branch.
                        boolean isFirst = Session.ReadBoolean(context,"FirstTime",true);
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d("CheckUpdates", "result:" + jsonObject.getInt("success"));
                        // The per-table comparison runs only when the server answers success 1 and
                        // this is not the first run. Otherwise control goes to the else branch.
                        if (jsonObject.getInt("success") == 1 && !isFirst) {
                            JSONArray data = new JSONArray(jsonObject.getString("data"));
                            Log.d("CheckUpdates", "Rows:" + data.length());
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject dataObj = data.getJSONObject(i);
                                // Converts the server table name to the local one by dropping
                                // "tb_" and spaces; for example "tb_Languages" becomes
                                // "Languages".
                                final String TableName = dataObj.getString("update_tablename").replace("tb_", "").replace(" ", "").trim();
                                final String Checksum = dataObj.getString("checksum").trim();
                                // escape quotes so the table name stays a SQL literal
                                String safeTableName = TableName.replace("'", "''");
                                // Fetches the newest stored checksum for this table. Quotes are
                                // doubled above so the name stays one SQL literal. The result is
                                // null when the table has no history yet.
                                String lastChecksum = db.getColumnValue("tb_tables_updates", "Checksum", "Name='" + safeTableName + "' AND _id IN (Select Max(_id) From tb_tables_updates Where Name='" + safeTableName + "')");
                                // Syncs when there is no stored checksum or when the trimmed
                                // values differ. A matching checksum leaves the table untouched.
                                if (lastChecksum == null || !Checksum.trim().equals(lastChecksum.trim())) {
                                    Log.d("CheckUpdates", "SyncTable:" + TableName);
                                    // Once SyncTable's listener finishes, this callback stores the
                                    // new checksum. That row becomes the table's latest entry, so
                                    // the next check skips the table until its checksum changes
                                    // again.
                                    SyncTable(context, db, TableName.trim(), new VolleyCallBack() {
                                        @Override
                                        public void onSuccess() {
                                            db.addUpdate(TableName, Checksum);
                                            updated[0] = true;
                                            Session.Write(context,"LastUpdate",Session.getCurrentDate());
                                        }
                                    });
                                }
                            }

                        } else {
                            // من اجل اول مرة لما يجي يفتح التطبيق
                            String languages_len = db.getColumnValue("Languages", "Count(_id)", "1=1");
                            // A full sync runs when the Languages count is blank or "0", or on the
                            // first run. Clearing FirstTime afterwards sends later calls down the
                            // per-table path.
                            if (languages_len.trim().length() == 0 || languages_len.trim().equals("0") || isFirst) {
                                Log.d("CheckUpdates", "Sync All dDatabase");
                                new APIFunction(context).syncDatabase(null, null);
                                updated[0] = true;
                                Session.WriteBoolean(context,"FirstTime",false);
                            }
                        }

                        // At this point updated[0] can only have been set by the full-sync branch,
                        // because the per-table callbacks run later. Those callbacks write
                        // LastUpdate themselves.
                        if (updated[0]) {
                            Log.d("CheckUpdates", "Database Updated, Show Notification");
                            Session.Write(context,"LastUpdate",Session.getCurrentDate());
                        }
                    } catch (JSONException e) {
                        Log.d("CheckUpdates", "JSONException Err:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors are ignored here, and nothing is retried until CheckUpdates is
                // called again.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Queries tb_tables_updates with the checksum filter, so the server returns
                    // only entries whose checksum differs from the local ones.
                    params.put("tablename", "tb_tables_updates");
                    params.put("where", finalWhere);
                    return params;
                }
            };

            VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification that shows the whole message and opens DashboardActivity with
     * FLAG_ACTIVITY_CLEAR_TOP when tapped. Auto-cancel removes it after the tap.
     */
    public void ShowNotification(Context context, String message){
        // Building the notification
        Intent intent = new Intent(context, DashboardActivity.class);
        // clear top
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Create random number
        Random random = new Random();
        // nextInt(61) gives 0 to 60, so the id falls between 20 and 80. Separate ids usually keep
        // earlier notifications on screen, but an id can repeat and replace one.
        int notification_id = random.nextInt(61) + 20;

        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // updates it rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notification_id, mBuilder.build());
        Log.d("ShowNotification", message);
    }


    /**
     * Static. Returns early once IsFCMRegistered is set, and sends a request only when the device
     * is online and both identifiers are non-empty. The flag is set only after a positive server
     * answer, so a failed attempt is repeated on the next call.
     */
    public static void RegisterDevice(final Context context, final String TokenId) {
        if(Session.ReadBoolean(context,"IsFCMRegistered",false)){
            // already registered
            return;
        }
        if(Session.CheckConnectivityStatus(context)) {
            final String deviceId = Session.GetDeviceID(context);
            final String uniqueId = Session.GetUniqueID(context);
            if (deviceId.length() > 0 && uniqueId.length() > 0) {
                String URL_Register = Session.ServerUrl(context, URL_TABLE_ROWS.replace("Api.php", "Register.php"));
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_Register, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A positive success value doubles as the user id; for example success
                            // 42 is stored as UserId "42", next to the identifiers that were sent.
                            if (jsonObject.getInt("success")>0) {
                                Log.d("RegisterDevice", "device has been registered");
                                // Save to Shared Pref
                                Session.WriteBoolean(context,"IsFCMRegistered",true);
                                Session.Write(context,"UserId",Integer.toString(jsonObject.getInt("success")));
                                Session.Write(context,"DeviceId",deviceId);
                                Session.Write(context,"UniqueId",uniqueId);
                                Session.Write(context,"TokenId",TokenId);
                            }else{
                                Log.d("RegisterDevice", "device not registered");
                            }

                            // The message is read after both branches. If it is missing, the
                            // JSONException is caught below after the registration values are
                            // already saved.
                            String message = jsonObject.getString("message");
                            Log.d("RegisterDevice", "result: " + message);
                        } catch (JSONException e) {
                            Log.d("RegisterDevice Error", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Errors are ignored. IsFCMRegistered stays false, so the next call tries
                    // again.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("DeviceId", deviceId);
                        params.put("UniqueId", uniqueId);
                        params.put("TokenId", TokenId);
                        // DeviceType is always sent as "1", together with the two identifiers and
                        // the token.
                        params.put("DeviceType", "1");
                        return params;
                    }
                };

                VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
            }
        }
    }

}
