/*
 * Pulls table rows from a remote endpoint through Retrofit and mirrors them into the local
 * MyDatabase. Each syncTable variant sends one single-table request and, when a body is present,
 * passes it to updateTable before any callback. readTable sends the same request but only forwards
 * the body. syncDatabase starts one Observable per table, zips them so all must finish, writes
 * every successful result, and reports on the main thread behind a progress dialog. All methods
 * share the context, dbHandler and apiService set up in the constructor.
 */
package com.altazo.reader.rest;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.altazo.reader.R;
import com.altazo.reader.database.MyDatabase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * APIFunction
 *
 * @syncTable get the specific table by name.
 * @syncDatabase to sync all app tables with data.
 */
public class APIFunction {

    /**
     * Log prefix for the Retrofit callbacks; updateTable logs under its own "SyncTable: " tags
     * instead.
     */
    private final String TAG = "Retrofit::";
    /**
     * Used for string resources, toasts and the ProgressDialog in syncDatabase, so that method
     * needs a context able to host a dialog.
     */
    private Context context;
    private MyDatabase dbHandler;
    private APIInterface apiService;

    public APIFunction(Context context) {
        this.context = context;
        // One database handler per APIFunction; every write and delete in updateTable goes through
        // it.
        this.dbHandler = new MyDatabase(context, null, null, 1);
        // Built once and shared by syncTable, readTable and syncDatabase.
        this.apiService = APIClient.getClient(context).create(APIInterface.class);
    }

    /**
     * To sync any table from the server
     *
     * @param tableName to sync.
     */
    public void syncTable(final String tableName, String condition, final Callback<JsonObject> r) {
        Log.d(TAG, "Sync table: " + tableName);
        // The condition is sent unchanged as the "where" query parameter.
        Call<JsonObject> call = apiService.getTableData(tableName, condition);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // A response without a body (Retrofit leaves body null for non-2xx codes) is
                // wrapped in an HttpException and routed through onFailure, so the caller's
                // failure path handles it; the return keeps the null body from being dereferenced.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The local table is updated before r.onResponse runs, so the caller's callback
                // sees synced data. updateTable deletes local rows missing from the response, so a
                // narrow condition also removes rows outside it.
                updateTable(response.body().toString(), tableName);
                Log.d(TAG, "Result: " + response.body().toString());
                // The caller receives the original Response, not the parsed table.
                r.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Log.e(TAG, t.toString());
                // Both transport errors and bodyless responses reach the caller here.
                r.onFailure(call, t);
            }
        });
    }

    /**
     * Fire-and-forget form of the method above: same request and database write, but failures are
     * only logged and nobody is notified.
     */
    public void syncTable(final String tableName, String condition) {
        Log.d(TAG, "Sync table: " + tableName);
        Call<JsonObject> call = apiService.getTableData(tableName, condition);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.body() == null) {
                    // Same bodyless-response conversion as above, but here onFailure only logs it.
                    onFailure(call, new HttpException(response));
                    return;
                }
                updateTable(response.body().toString(), tableName);
                Log.d(TAG, "Result: " + response.body().toString());
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Log.e(TAG, t.toString());
            }
        });
    }
    /**
     * Same request as syncTable, but the body goes straight to r without touching the local
     * database, so nothing is inserted or deleted.
     */
    public void readTable(final String tableName, String condition, final Callback<JsonObject> r) {
        Log.d(TAG, "Sync table: " + tableName);
        Call<JsonObject> call = apiService.getTableData(tableName, condition);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (response.body() == null) {
                    // A missing body becomes an HttpException on r.onFailure, as in syncTable.
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.d(TAG, "Result: " + response.body().toString());
                r.onResponse(call, response);
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                Log.e(TAG, t.toString());
                r.onFailure(call, t);
            }
        });
    }

    /**
     * @param tableName as array to sync with the server
     * @param callBack    return Success or Error object for APICallBack
     */
    public void syncDatabase(String[] tableName, final APICallBack callBack) {

        //Create ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        // Spinner style has no progress value; the dialog only signals that work is running.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(R.string.loading));
        // With both flags false, neither the back key nor an outside touch can dismiss the dialog;
        // only doOnTerminate below closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // One Observable per requested table, in the same order as the names; zip hands their
        // results back in this order.
        List<Observable<JsonObject>> zip = new ArrayList<>();
        // Default list used when the caller passes null. Tables that updateTable also handles,
        // such as cities and the prayer tables, are synced only when named explicitly.
        String[] tables = {
                "Site_Content",
                "Languages",
                "Codes",
                "Locations",
                "Codes_Translation",
                "Codes_Location",
                "Advertising",
                "Ads_Types",
                "Ads_Types_Translation",
                "Company",

                "Azkar",
                "Azkar_Details",

                "tourism",
                "tourism_images",

                "Rituals",
                "Rituals_Details"

        };
        // Null selects the default list. An empty array leaves zip with no sources, so it
        // completes without emitting and neither onSuccess nor the toast fires.
        if (tableName == null)
            tableName = tables;
        for (String table : tableName) {
            // "1=1" asks for every row. This matters because updateTable deletes any local row
            // whose id is missing from the response.
            zip.add(apiService.getTableDataMulti(table, "1=1"));
        }


        //noinspection unchecked
        Observable.zip(zip, new Function<Object[], Object>() {
            // Runs once, after every source has emitted. Any exception thrown here ends the stream
            // through the error consumer.
            @Override
            public Object apply(@NonNull Object[] objects) throws Exception {
                // Cast each of the results and perform required functions.
                for (Object object : objects) {
                    // Each element is a Gson JsonObject; its JSON text is re-parsed with org.json,
                    // which both the success check and updateTable use.
                    JSONObject jsonObject = new JSONObject(object.toString());
                    // A missing "success" key throws JSONException, which fails the whole sync.
                    // Results with any other value are skipped without a message.
                    if (jsonObject.getInt("success") == 1) {
                        String table_name = jsonObject.getString("table");
                        // The first three characters of the server's "table" value are dropped.
                        // The rest is matched case-insensitively in updateTable, so a remainder of
                        // "Codes" selects addCode. Any unmatched name writes no rows.
                        table_name = table_name.substring(3);
                        Log.d(TAG, "Table name: " + table_name);
                        updateTable(object.toString(), table_name);
                    }
                }
                // Placeholder result; the data has already been written, and callBack.onSuccess
                // receives this empty object.
                return new Object();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Runs on the thread that calls subscribe, because subscribeOn sits
                        // upstream, so syncDatabase must be called from the main thread for show()
                        // to work.
                        progressDialog.show();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        // doOnTerminate fires on both completion and error, after observeOn, so on
                        // the main thread. The isShowing check avoids dismissing a dialog that is
                        // already closed.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // With no callBack a toast confirms the update; with one, the caller is
                        // responsible for any feedback.
                        if (callBack != null)
                            callBack.onSuccess(o);
                        else
                            Toast.makeText(context, context.getString(R.string.database_updated), Toast.LENGTH_LONG).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // The error toast is shown whether or not a callBack is given, so a
                        // caller's onError should not repeat it.
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        if (callBack != null)
                            callBack.onError(e);
                    }
                });

    }


    /**
     * @param jsonString the json data that retuned from the server as json string.
     * @param tableName  to sync with.
     */
    private void updateTable(String jsonString, String tableName) {
        // Expects an object with an integer "success". When it is 1, "data" holds the row objects,
        // and each row has a string "row_id".
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.getInt("success") == 1) {

                StringBuilder allRowsId = new StringBuilder();
                // Reading "data" with getString and re-parsing it accepts either a real JSON array
                // or a string that contains array text.
                JSONArray data = new JSONArray(jsonObject.getString("data"));
                Log.d("SyncTable: " + tableName, "Rows found " + data.length());


                // context and dbHandler are re-checked on every row; if either is null the loop
                // stops, and only ids seen so far are kept.
                for (int i = 0; i < data.length() && context != null && dbHandler != null; i++) {

                    JSONObject object = data.getJSONObject(i);

                    // row_id arrives as a string and is parsed to int; it is used both as the row
                    // key for the add call and for the cleanup below.
                    int rowID = Integer.parseInt(object.getString("row_id"));

                    // Lower-casing lets "Codes" from syncDatabase and "codes" from another caller
                    // reach the same case. Unknown names fall to default and write nothing, but
                    // their ids are still collected and deleteAll is still called.
                    switch (tableName.toLowerCase()) {
                        case "codes":
                            dbHandler.addCode(rowID,
                                    object.getString("code_name"),
                                    object.getString("code_desc")
                            );
                            break;
                        case "languages":
                            dbHandler.addLanguage(rowID,
                                    object.getString("lang_name"),
                                    object.getString("lang_code")
                            );
                            break;
                        case "locations":
                            dbHandler.addLocation(rowID,
                                    object.getString("loc_name")
                            );
                            break;
                        case "codes_translation":
                            dbHandler.addCodeTranslation(rowID,
                                    Integer.parseInt(object.getString("code_id")),
                                    Integer.parseInt(object.getString("lang_id")),
                                    object.getString("tans_text")
                            );
                            break;
                        case "codes_location":
                            dbHandler.addCodeLocation(rowID,
                                    Integer.parseInt(object.getString("code_id")),
                                    Integer.parseInt(object.getString("loc_id")),
                                    object.getString("loc_desc"),
                                    object.getString("loc_numCode")
                            );
                            break;
                        case "advertising":
                            dbHandler.addAdvertising(rowID,
                                    Integer.parseInt(object.getString("code_id")),
                                    Integer.parseInt(object.getString("lang_id")),
                                    Integer.parseInt(object.getString("type_id")),
                                    Integer.parseInt(object.getString("comp_id")),
                                    object.getString("ads_desc"),
                                    object.getString("ads_price"),
                                    object.getString("ads_subscriptionDate"),
                                    object.getString("ads_expirationDate")
                            );
                            break;
                        case "ads_types":
                            dbHandler.addAdsType(rowID,
                                    object.getString("type_name")
                            );
                            break;
                        case "ads_types_translation":
                            dbHandler.addAdsTranslation(rowID,
                                    Integer.parseInt(object.getString("type_id")),
                                    Integer.parseInt(object.getString("lang_id")),
                                    object.getString("tans_text")
                            );
                            break;
                        case "company":
                            dbHandler.addCompany(rowID,
                                    object.getString("comp_name"),
                                    object.getString("comp_logo")
                            );
                            break;
                        // Cities rows are written here but left out of the id list below, so stale
                        // city rows are never deleted by this method.
                        case "cities":
                            dbHandler.addCity(rowID,
                                    object.getString("country"),
                                    object.getString("city"),
                                    object.getString("lat"),
                                    object.getString("lng"),
                                    object.getString("capital"),
                                    object.getString("iso2")
                            );
                            break;
                        case "azkar":
                            dbHandler.addAzkar(rowID,
                                    Integer.parseInt(object.getString("lang_id")),
                                    object.getString("azkar_name"),
                                    object.getString("azkar_image"),
                                    object.getString("azkar_audio"),
                                    Integer.parseInt( object.getString("azkar_type"))
                            );
                            break;
                        case "azkar_details":
                            dbHandler.addAzkarDetails(rowID,
                                    Integer.parseInt(object.getString("azkar_id")),
                                    object.getString("azkar_details"),
                                    Integer.parseInt( object.getString("azkar_times")),
                                    object.getString("row_notes")
                            );
                            break;
                        case "site_content":
                            dbHandler.addContent(rowID,
                                    object.getString("content_title"),
                                    object.getString("content_name"),
                                    object.getString("content_value_ar"),
                                    object.getString("content_value_en")
                            );
                            break;
                        case "tourism":
                            dbHandler.addTourism(rowID,
                                    Integer.parseInt(object.getString("lang_id")),
                                    Integer.parseInt(object.getString("tour_dept")),
                                    object.getString("tour_title"),
                                    object.getString("tour_desc"),
                                    object.getString("tour_audio"),
                                    object.getString("tour_location")
                            );
                            break;
                        case "tourism_images":
                            dbHandler.addTourismImages(rowID,
                                    Integer.parseInt(object.getString("tour_id")),
                                    object.getString("img_title"),
                                    object.getString("img_file")
                            );
                            break;
                        case "rituals":
                            dbHandler.addRitual(rowID,
                                    Integer.parseInt(object.getString("lang_id")),
                                    object.getString("ritual_name"),
                                    object.getString("ritual_image"),
                                    Integer.parseInt(object.getString("ritual_type"))
                            );
                            break;
                        case "rituals_details":
                            dbHandler.addRitualDetails(rowID,
                                    Integer.parseInt(object.getString("ritual_id")),
                                    object.getString("step_name"),
                                    object.getString("step_image"),
                                    object.getString("step_details_list")
                            );
                            break;
                        case "prayers":
                            dbHandler.addPrayer(rowID,
                                    object.getString("prayer_name"),
                                    Integer.parseInt(object.getString("prayer_type"))
                            );
                            break;
                        case "prayers_imams":
                            dbHandler.addPrayersImams(rowID,
                                    object.getString("imam_name_ar"),
                                    object.getString("imam_name_en")
                            );
                            break;
                        case "prayer_translation":
                            dbHandler.addPrayerTranslation(rowID,
                                    Integer.parseInt(object.getString("prayer_id")),
                                    Integer.parseInt(object.getString("lang_id")),
                                    object.getString("tans_text")
                            );
                            break;
                        case "prayers_schedule":
                            dbHandler.addPrayerSchedule(rowID,
                                    object.getString("schedule_title"),
                                    Integer.parseInt(object.getString("schedule_dept")),
                                    object.getString("schedule_start_date"),
                                    object.getString("schedule_end_date")
                            );
                            break;
                        case "prayers_schedule_dates":
                            dbHandler.addPrayerScheduleDate(rowID,
                                    Integer.parseInt(object.getString("schedule_id")),
                                    Integer.parseInt(object.getString("prayer_id")),
                                    Integer.parseInt(object.getString("imam_id")),
                                    object.getString("prayer_date")
                            );
                            break;

                        default:
                            break;
                    }

                    /* Cities rows are not collected for the cleanup below. */
                    if (!tableName.toLowerCase().equals("cities")) {
                        // Builds a leading-comma list: ids 3 and 7 give ", 3, 7".
                        allRowsId.append(", ").append(rowID);
                    }
                }

                /* Delete all local rows that the server did not return */
                if (allRowsId.toString().length() > 1) {
                    // substring(1) drops the leading comma and trim removes the space: ", 3, 7"
                    // becomes "3, 7".
                    allRowsId = new StringBuilder(allRowsId.toString().substring(1).trim());
                    Log.d("SyncTable: " + tableName, "Delete Rows ID NOT IN (" + allRowsId + ")");
                    if (dbHandler == null)
                        return;
                    // Local rows are matched on _id against the server's row_id values; every row
                    // not returned in this response is removed, whatever condition produced it.
                    dbHandler.deleteAll(tableName, "_id NOT IN (" + allRowsId + ")");
                }

            } else {
                // A payload whose "success" is not 1 must carry "message"; it is only logged and
                // the local table stays unchanged. A missing "message" throws into the catch
                // below.
                String message = jsonObject.getString("message");
                Log.i("SyncTable: " + tableName, "No Rows: " + message);
            }

        } catch (JSONException e) {
            // A message of the literal text "null" is swapped for the cannot_connect string.
            // Either way the exception only reaches the log, and callers of updateTable are not
            // told.
            String message = e.getMessage();
            if (message.equals("null")) {
                message = context.getString(R.string.cannot_connect);
            }
            Log.e("SyncTable: " + tableName, "JSONException: " + message);
            e.printStackTrace();
        }
    }
}
