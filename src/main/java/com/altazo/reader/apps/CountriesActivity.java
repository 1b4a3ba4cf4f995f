/*
 * Lets the user pick a country and then a city, and opens PrayerTimesActivity with that city's
 * latitude and longitude. The intent's "code" extra chooses the mode: without it, the list is
 * built from the platform's available locales; with it, the Cities rows for that country code come
 * from the local database or, if none are stored, from a server request. The server rows are saved
 * through addCity, so the next visit to that country reads them locally. The shared fields aList,
 * from, to and mAdapterView hold the current rows and their view mapping. Both the EditText and
 * the action-bar SearchView filter the same adapter.
 */
package com.altazo.reader.apps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.database.VolleySingleton;
import com.altazo.reader.prayers.PrayerTimesActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountriesActivity extends AppCompatActivity {

    /**
     * The list that shows either countries or cities; its empty view is the "not found" text.
     */
    private ListView lv;
    EditText inputSearch;
    MyDatabase dbHandler;


    /**
     * Rows behind the adapter, one map per country or city, keyed by the names in from.
     */
    List<HashMap<String,String>> aList;
    // Keys used in Hashmap
    String[] from;
    /**
     * View ids in the row layout that receive the from values in order, so from[1] always lands in
     * lang_id, which the click handler reads back as the row's identifier.
     */
    int[] to;
    /**
     * Stays null until rows are loaded; in city mode with a server fetch that happens only in the
     * async response, hence the null checks in both filter listeners.
     */
    SimpleAdapter mAdapterView;
    ArrayList<HashMap<String, String>> productList;
    boolean isNightMode;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.languages_layout);
        setTitle(R.string.select_location);
        // Read once here and used both for the layout background and the action bar below;
        // defaults to false when never stored.
        isNightMode = Session.ReadBoolean(getApplicationContext(),"NightMode", false);
        if (isNightMode){
            RelativeLayout layout = findViewById(R.id.language_layout);
            layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark));
        }

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (isNightMode){
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
            }
        }


        aList = new ArrayList<HashMap<String, String>>();
        from = new String[] {"country","name","code"};
        to = new int[] { R.id.lang_name, R.id.lang_id, R.id.lang_code};
        lv = findViewById(R.id.list_view);


        // Listview Data
        inputSearch = findViewById(R.id.inputSearch);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapterView != null) {
                    // SimpleAdapter's filter keeps rows where any mapped value, or a
                    // space-separated word in it, starts with the typed text, ignoring case.
                    mAdapterView.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView emptyText = findViewById(R.id.empty);
        emptyText.setText(getString(R.string.not_found));
        // Database helper used both to read cached cities and, in requestCities, to store
        // downloaded ones.
        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);

        // City mode; in this branch from is switched to city keys so that lang_id shows the row
        // _id that the click handler later uses to look up coordinates.
        if(getIntent().getExtras() != null&& getIntent().getExtras().containsKey("code")) {
            //Cities Search

            from = new String[] {"city","_id","lng"};
            String country_code = getIntent().getStringExtra("code");
            String country_name = getIntent().getStringExtra("country");
            setTitle(country_name);

            inputSearch.setHint(getString(R.string.search_city));
            // The country code is passed through sqlEscapeString, so a value such as US becomes
            // the quoted literal 'US' in the where clause.
            Cursor c = dbHandler.loadRows("Cities", "iso2=" + DatabaseUtils.sqlEscapeString(country_code));
            // Stored rows mean the country was fetched before; otherwise the list is filled from
            // the server.
            if (c.getCount() > 0) {

                // Get array of cities names and ids
                try {
                    if (c.moveToFirst()) {
                        c.moveToFirst(); // Not needed, but I'm playing it safe

                        do {
                            // It's better to use the column names rather than the column number.
                            // If the select statement changes, you don't have to refactor code.
                            HashMap<String, String> map = new HashMap<String, String>();
                            // Only city, _id and lng go into the row; lat is fetched from the
                            // database on click.
                            map.put("city",c.getString(c.getColumnIndex("city")));
                            map.put("_id",c.getString(c.getColumnIndex("_id")));
                            map.put("lng",c.getString(c.getColumnIndex("lng")));
                            aList.add(map);


                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),"Error fill cities! "+e.getMessage(),Toast.LENGTH_SHORT).show();
                } finally {
                    // Closed in finally so the cursor is released even when reading a column
                    // throws.
                    c.close(); // Close it
                }
                // Sort list ascending
                Collections.sort(aList, (new CountriesActivity.MapComparator("city")));

                // The sort above runs before the adapter is built, so the list appears in
                // ascending String order of city names.
                mAdapterView = new SimpleAdapter(this.getBaseContext(), aList, R.layout.main_list_row, from, to);

                lv.setAdapter(mAdapterView);

            }else {


                // Read cities from the Web
                if (!(Session.CheckConnectivityStatus(getApplicationContext()))){
                    Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    // Leaves the list empty, so the empty view shows; the click listener and empty
                    // view below are never set in this case.
                    return;
                }
                // Asynchronous: the list and adapter are filled later in the response callback,
                // not before onCreate returns.
                requestCities(country_code);
                // End of Cities
            }

        }else {



            // Country mode: rows are built from the JVM locale list rather than from the database.
            inputSearch.setHint(getString(R.string.search_country));

            final  List<String> displayCountries = new ArrayList<>();

            // Get array of countries names and codes
            for (Locale locale : Locale.getAvailableLocales()) {
                // Names come in the device's default language; locales with no region give an
                // empty name and are dropped by the trim check.
                String displayCountry = locale.getDisplayCountry();
                // Several locales share one region (e.g. two languages spoken in one country give
                // the same display name); only the first locale seen is kept, so its language
                // fills the "code" key.
                if (displayCountry.trim().length() > 0 && !displayCountries.contains(displayCountry)) {
                    // These four display names are skipped and never added to the list.
                    if (displayCountry.equals("SP") || displayCountry.equals("XA") || displayCountry.equals("XB") || displayCountry.equals("ZG") ) {
                        continue;
                    } else {
                        displayCountries.add(displayCountry);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("country", displayCountry);
                        // The region code goes under "name" and is shown in lang_id, so a click
                        // sends it as the "code" extra that city mode matches against the iso2
                        // column.
                        map.put("name", locale.getCountry());
                        // Three-letter language code of the first locale kept for this country,
                        // shown in lang_code.
                        map.put("code", locale.getISO3Language());
                        aList.add(map);
                    }

                }
            }

            // Sort list ascending
            Collections.sort(aList, (new CountriesActivity.MapComparator("country")));
            mAdapterView = new SimpleAdapter(this.getBaseContext(), aList, R.layout.main_list_row, from, to);
            lv.setAdapter(mAdapterView);


        }


        // Set after both branches so an empty or filtered-out list shows the not-found text.
        lv.setEmptyView(emptyText);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                    long id) {
                // Values are read from the clicked row's views, not from aList by position,
                // because after filtering the position refers to the filtered list.
                TextView textViewId = itemClicked.findViewById(R.id.lang_id);
                String id_value= textViewId.getText().toString();
                TextView textViewName = itemClicked.findViewById(R.id.lang_name);
                String name_value= textViewName.getText().toString();

                // Same mode test as in onCreate: a country click reopens this activity in city
                // mode and keeps this screen on the back stack.
                if(!(getIntent().getExtras() != null&& getIntent().getExtras().containsKey("code"))) {
                    Intent intent_cities = new Intent(getApplicationContext(), CountriesActivity.class);
                    intent_cities.putExtra("code", id_value);
                    intent_cities.putExtra("country", name_value);
                    startActivity(intent_cities);
                }else {
                    // Coordinates are looked up in the Cities table by the _id shown in the row;
                    // both server and local paths store that row there first.
                    String latitude = dbHandler.getColumnValue("Cities","lat","_id="+id_value);
                    String longitude = dbHandler.getColumnValue("Cities","lng","_id="+id_value);

                    Intent intent = new Intent(getApplicationContext(), PrayerTimesActivity.class);
                    intent.putExtra("lat",latitude);
                    intent.putExtra("lng",longitude);
                    startActivity(intent);
                    // Finishes only the city screen; any country screen opened earlier remains on
                    // the stack.
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu adds a SearchView that filters the same adapter as the EditText; its title
        // follows the same country/city mode test.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        final SearchView searchView =
                (SearchView) searchViewItem.getActionView();
        if(getIntent().getExtras() != null&& getIntent().getExtras().containsKey("code")) {
            searchViewItem.setTitle(getString(R.string.search_city));
        }else {
            searchViewItem.setTitle(getString(R.string.search_country));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter is not set yet while cities are still loading or could not be loaded
                if (mAdapterView != null) {
                    mAdapterView.getFilter().filter(s);
                }
                // Returns true to mark the text change as handled, even when there is no adapter
                // to filter yet.
                return true;
            }
        });


        return true;
    }

    /**
     * Read the data from assets folder
     */
    public String readJSONFromAsset() {
        // Reads the whole cities.json asset into one UTF-8 string, with the buffer sized by
        // available(); returns null on IOException.
        String json = null;
        try {
            InputStream is = getAssets().open("cities.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId()== android.R.id.home){
            // Up behaves like the back button, returning to the previous list.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the context is wrapped with the language stored in Session; on older
        // versions only the ViewPump wrapper is applied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }

    /**
     * Orders row maps by the String under one key with String.compareTo, which is case-sensitive;
     * every map must hold a non-null value for that key.
     */
    class MapComparator implements Comparator<Map<String, String>> {
        private final String key;
        public MapComparator(String key)
        {
            this.key = key;
        }
        @Override
        public int compare(Map<String, String> first, Map<String, String> second)
        {
            return first.get(key).compareTo(second.get(key));
        }

    }
    /**
     * Downloads the Cities rows for one country code by POST, stores each row through addCity and
     * shows them sorted by name, with a spinner shown until the request ends.
     */
    private void requestCities(final String code) {

        Log.d("requestCities",code);
        // making fresh volley request and getting json
        final ProgressDialog dialog= new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        // The base URL given here is passed through Session.ServerUrl, which returns the address
        // actually used.
        final String url = Session.ServerUrl(this, "https://app.example/mobile/Api.php");

        StringRequest jsonReq = new StringRequest(StringRequest.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    Log.d("requestCities.Response",response);
                    JSONObject obj = new JSONObject(response);

                    // Only success equal to 1 updates the list; any other value just dismisses the
                    // spinner and leaves the list empty.
                    if (obj.getInt("success")==1)
                    {

                        // Parsing json array response
                        // loop through each json object

                        JSONArray subjArray = new JSONArray(obj.getString("data"));
                        Log.d("Sync Cities", "Rows found "+subjArray.length());
                        // Cleared so a repeated call, such as a retry, does not duplicate rows.
                        aList.clear();


                        for (int i = 0; i < subjArray.length(); i++) {
                            JSONObject dataObj = subjArray.getJSONObject(i);
                            // row_id must parse as an int; a non-numeric value throws, is caught
                            // below and stops the loop, leaving rows already stored in the
                            // database.
                            dbHandler.addCity(Integer.parseInt(dataObj.getString("row_id")),dataObj.getString("country"),
                                    dataObj.getString("city"),dataObj.getString("lat"), dataObj.getString("lng"),
                                    dataObj.getString("capital"),dataObj.getString("iso2"));
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("city", dataObj.getString("city"));
                            map.put("_id", dataObj.getString("row_id"));
                            map.put("lng", dataObj.getString("lng"));
                            aList.add(map);
                        }
                        // Sort list ascending
                        Collections.sort(aList, (new CountriesActivity.MapComparator("city")));
                        // Relies on from already holding the city keys set in onCreate, since this
                        // method is only called in city mode.
                        mAdapterView = new SimpleAdapter(CountriesActivity.this.getBaseContext(), aList, R.layout.main_list_row, from, to);
                        lv.setAdapter(mAdapterView);
                        mAdapterView.notifyDataSetChanged();




                    }

                    // The spinner is dismissed on every path through the response: here, in the
                    // catch block, and in the error listener.
                    dialog.dismiss();

                }catch (Exception e){

                    Log.e("Error.Exception",e.toString());
                    Toast.makeText(getApplicationContext(),
                            "Error.Exception:"+ e.toString(), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response",error.toString());

                Toast.makeText(getApplicationContext(),
                        "Error.Response:"+ error.toString(), Toast.LENGTH_SHORT).show();
                if (error instanceof NoConnectionError) {

                    Session.showMessageOKCancel(CountriesActivity.this,getString(R.string.no_service_internet),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A retry starts a fresh request with its own spinner; the
                                    // current one is dismissed just below.
                                    requestCities(code);
                                    dialog.dismiss();
                                }
                            },true,getString(R.string.prayer_times),getString(R.string.retry) );
                }
                // Runs for every error, whether or not the retry dialog was shown.
                dialog.dismiss();
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The server receives the table name and an escaped where clause of the same form
                // used for the local query.
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("tablename", "Cities");
                params.put("where", "iso2=" + DatabaseUtils.sqlEscapeString(code));
                return params;
            }
        };

        // Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent with the retry policy set just above: initial timeout 0 ms, one retry and the
        // default backoff multiplier.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonReq);

    }
}
