/*
 * Defines and manages the app's local SQLite database as an SQLiteOpenHelper subclass. onCreate
 * builds 25 tables through six grouped helpers, and each uses CREATE TABLE IF NOT EXISTS, so the
 * schema step can be rerun without error on a file that already has them. Most add methods put one
 * row into ContentValues, stamp LastUpdate with getCurrentDate, and hand the row to
 * tableOperation, which updates the row whose _id equals the given ID or inserts it when none
 * exists. Reads go through loadRows, findCodeTranslation and getColumnValue, and the update and
 * delete methods change single columns or rows. Most methods get the writable database and close
 * it before returning; loadRows instead returns an open cursor that the caller must close.
 */
package com.altazo.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Has no instance fields of its own, so every method works only from the database file that
 * SQLiteOpenHelper opens.
 */
public class MyDatabase extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory; the constructor always passes this name,
     * whatever name the caller supplies.
     */
    private static final String DATABASE_NAME = "altazoDB.db";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on
     * devices whose stored file has a lower version.
     */
    private static final int DATABASE_VERSION = 1;


    // Table Name
    public static final String TABLE_Languages = "Languages";
    public static final String TABLE_Codes = "Codes";
    public static final String TABLE_Codes_Translation = "Codes_Translation";
    public static final String TABLE_Codes_Location = "Codes_Location";
    public static final String TABLE_Advertising = "Advertising";
    public static final String TABLE_Company = "Company";
    /**
     * The physical tables are Ads_Types and Ads_Types_Translation, with an s, while the constant
     * names drop it; raw SQL must use the string values.
     */
    public static final String TABLE_Ads_Type = "Ads_Types";
    public static final String TABLE_Ads_Type_Translation = "Ads_Types_Translation";
    /**
     * The physical name differs from the constant; addUpdate writes one row per call here, holding
     * a table name, a checksum and the time it was logged.
     */
    public static final String TABLE_Updates = "tb_tables_updates";
    public static final String TABLE_Azkar = "Azkar";
    public static final String TABLE_Azkar_Details = "Azkar_Details";
    public static final String TABLE_Codes_Search = "Codes_Search";
    public static final String TABLE_Notifications = "Notifications";
    public static final String TABLE_Site_Content = "Site_Content";
    public static final String TABLE_Rituals = "Rituals";
    public static final String TABLE_Rituals_Details = "Rituals_Details";
    public static final String TABLE_Cities = "Cities";
    public static final String TABLE_tourism = "tourism";
    public static final String TABLE_tourism_images = "tourism_images";
    public static final String TABLE_prayers = "prayers";
    public static final String TABLE_prayers_imams = "prayers_imams";
    public static final String TABLE_prayer_translation = "prayer_translation";
    public static final String TABLE_prayers_schedule = "prayers_schedule";
    public static final String TABLE_prayers_schedule_dates = "prayers_schedule_dates";
    /**
     * The physical table is Locations; codesTables creates it and addLocation fills it, and
     * Codes_Location refers to it through Location_ID.
     */
    public static final String TABLE_Location = "Locations";
    // Table columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_Code = "Code";
    public static final String COLUMN_Desc = "Desc";
    public static final String COLUMN_Last_Update = "LastUpdate";
    /**
     * getColumnValue reads any column whose lowercased name contains _id as an integer, so this
     * column, Language_ID, Location_ID, Device_ID and the other *_ID and *_id columns come back as
     * digit strings.
     */
    public static final String COLUMN_Code_ID = "Code_ID";
    public static final String COLUMN_Language_ID = "Language_ID";
    public static final String COLUMN_Translation_Text = "Translation_Text";
    public static final String COLUMN_Location_ID = "Location_ID";
    /**
     * Declared INTEGER, but addCodeLocation passes a String; SQLite's integer affinity stores
     * well-formed numeric text such as "12" as the integer 12 and keeps other text as text.
     */
    public static final String COLUMN_Num_Code_inLocations = "Num_Code_inLocations";
    public static final String COLUMN_Comp_ID = "Comp_ID";
    public static final String COLUMN_Price = "Price";
    public static final String COLUMN_Subscription_Date = "Subscription_Date";
    public static final String COLUMN_Expiration_Date = "Expiration_Date";
    public static final String COLUMN_Logo = "Logo";
    public static final String COLUMN_Ads_Type_ID = "Ads_Type_ID";
    public static final String COLUMN_Device_ID = "Device_ID";
    /**
     * Declared INTEGER in tb_tables_updates, while addUpdate supplies a String, so the same
     * affinity conversion applies to numeric checksums.
     */
    public static final String COLUMN_Checksum = "Checksum";
    public static final String COLUMN_Message = "Message";
    public static final String COLUMN_Url = "Url";
    public static final String COLUMN_DETAILS = "Details";
    /**
     * Set by addCodeSearch and later changed on its own by updateCodeSearch and
     * updateCodeSearchStatus, which leave LastUpdate as it was.
     */
    public static final String COLUMN_Status = "Status";
    //**** Site Content  ***//
    public static final String COLUMN_content_title = "content_title";
    public static final String COLUMN_content_name = "content_name";
    public static final String COLUMN_content_value_ar = "content_value_ar";
    public static final String COLUMN_content_value_en = "content_value_en";
    //*** Tourism ***//
    public static final String COLUMN_tour_id = "tour_id";
    public static final String COLUMN_tour_dept = "tour_dept";
    public static final String COLUMN_tour_title = "tour_title";
    public static final String COLUMN_tour_desc = "tour_desc";
    public static final String COLUMN_tour_audio = "tour_audio";
    public static final String COLUMN_tour_location = "tour_location";
    /**
     * addTourism never sets this column, so a new tourism row holds NULL until updateTourismLike
     * runs. Re-adding an existing row leaves it as it was, because tableOperation's update touches
     * only the columns put into values.
     */
    public static final String COLUMN_tour_isLiked = "tour_isLiked";
    //*** Azkar ***//
    public static final String COLUMN_azkar_name = "azkar_name";
    public static final String COLUMN_azkar_image = "azkar_image";
    public static final String COLUMN_azkar_audio = "azkar_audio";
    public static final String COLUMN_azkar_type = "azkar_type";
    public static final String COLUMN_azkar_id = "azkar_id";
    public static final String COLUMN_azkar_details = "azkar_details";
    public static final String COLUMN_azkar_times = "azkar_times";
    public static final String COLUMN_row_notes = "row_notes";
    //*** Rituals ***//
    public static final String COLUMN_ritual_name = "ritual_name";
    public static final String COLUMN_ritual_image = "ritual_image";
    public static final String COLUMN_ritual_type = "ritual_type";
    public static final String COLUMN_ritual_id = "ritual_id";
    public static final String COLUMN_step_name = "step_name";
    public static final String COLUMN_step_image = "step_image";
    public static final String COLUMN_step_details_list = "step_details_list";
    /**
     * addRitualDetails never writes this flag, so a resent step keeps its completion state; only
     * updateRitualStep and updateRitualAll change it.
     */
    public static final String COLUMN_step_is_completed = "step_is_completed";

    //*** Tourism images and prayers ***//
    public static final String COLUMN_lang_id = "lang_id";
    public static final String COLUMN_img_title = "img_title";
    public static final String COLUMN_img_file = "img_file";
    public static final String COLUMN_prayer_id = "prayer_id";
    public static final String COLUMN_prayer_name = "prayer_name";
    public static final String COLUMN_prayer_type = "prayer_type";
    public static final String COLUMN_imam_id = "imam_id";
    public static final String COLUMN_imam_name_ar = "imam_name_ar";
    public static final String COLUMN_imam_name_en = "imam_name_en";
    public static final String COLUMN_tans_text = "tans_text";
    public static final String COLUMN_schedule_id = "schedule_id";
    public static final String COLUMN_schedule_title = "schedule_title";
    public static final String COLUMN_schedule_dept = "schedule_dept";
    public static final String COLUMN_schedule_start_date = "schedule_start_date";
    public static final String COLUMN_schedule_end_date = "schedule_end_date";
    public static final String COLUMN_prayer_date = "prayer_date";

    /**
     * The name and version arguments are ignored, so every instance opens the same file at
     * DATABASE_VERSION; only the context and factory are used.
     */
    public MyDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    /**
     * The tables have no foreign keys, so the order of these six calls does not matter; link
     * columns such as Code_ID or azkar_id are plain integers with no constraint.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        generalTables(db);
        codesTables(db);
        azkarTables(db);
        tourismTables(db);
        prayersTables(db);
        ritualsTables(db);

    }

    /**
     * Creates six stand-alone tables. Each has an AUTOINCREMENT _id, so SQLite never hands out an
     * id again after its row is deleted, and new ids always go above the largest one used so far,
     * including ids forced in by tableOperation.
     */
    private void generalTables(SQLiteDatabase db) {
        //*--------- Languages ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Languages + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_NAME + " TEXT NULL, "
                + COLUMN_Code + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");

        //*--------- Updates ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Updates + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_NAME + " TEXT NULL, "
                + COLUMN_Checksum + " INTEGER NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Codes Search ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Codes_Search + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Code_ID + " INTEGER NULL, "
                + COLUMN_Language_ID + " INTEGER NULL, "
                + COLUMN_Device_ID + " INTEGER NULL, "
                + COLUMN_Status + " INTEGER NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Notification ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Notifications + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Language_ID + " INTEGER NULL, "
                + COLUMN_Message + " TEXT NULL, "
                + COLUMN_Url + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Cities ---------*//

        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Cities + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "city TEXT NOT NULL, "
                + "city_ascii TEXT NULL, "
                + "lat TEXT NULL, "
                + "lng TEXT NULL, "
                + "country TEXT NULL, "
                + "iso2 TEXT NULL, "
                + "iso3 TEXT NULL, "
                + "admin_name TEXT NULL, "
                + "capital TEXT NULL, "
                + "population INTEGER NULL, "
                + "id INTEGER NULL "
                + " )");
        //*--------- Site Content ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Site_Content + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_content_title + " TEXT NULL, "
                + COLUMN_content_name + " TEXT NULL, "
                + COLUMN_content_value_ar + " TEXT NULL, "
                + COLUMN_content_value_en + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
    }

    /**
     * Creates the eight tables for codes. Codes_Translation joins Codes and Languages by their _id
     * values, and findCodeTranslation reads it through that link. Advertising refers to Codes,
     * Languages, Ads_Types and Company by id.
     */
    private void codesTables(SQLiteDatabase db) {

        //*--------- Code ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Codes + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Code + " TEXT NULL, "
                + COLUMN_Desc + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Locations ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Location + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_NAME + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Codes Translation ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Codes_Translation + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Code_ID + " INTEGER NULL, "
                + COLUMN_Language_ID + " INTEGER NULL, "
                + COLUMN_Translation_Text + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");

        //*--------- Codes Location ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Codes_Location + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Code_ID + " INTEGER NULL, "
                + COLUMN_Location_ID + " INTEGER NULL, "
                + COLUMN_Desc + " TEXT NULL, "
                + COLUMN_Num_Code_inLocations + " INTEGER NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Advertising ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Advertising + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Code_ID + " INTEGER NULL, "
                + COLUMN_Language_ID + " INTEGER NULL, "
                + COLUMN_Ads_Type_ID + " INTEGER NULL, "
                + COLUMN_Comp_ID + " INTEGER NULL, "
                + COLUMN_Desc + " TEXT NULL, "
                + COLUMN_Price + " TEXT NULL, "
                + COLUMN_Subscription_Date + " TEXT NULL, "
                + COLUMN_Expiration_Date + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Company ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Company + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_NAME + " TEXT NULL, "
                + COLUMN_Logo + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");

        //*--------- Advertising Types ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Ads_Type + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_NAME + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");

        //*--------- Advertising Type Translation ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Ads_Type_Translation + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Ads_Type_ID + " INTEGER NULL, "
                + COLUMN_Language_ID + " INTEGER NULL, "
                + COLUMN_Translation_Text + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
    }

    /**
     * Azkar_Details rows point back to an Azkar row through azkar_id, and azkar_times is stored
     * per detail row.
     */
    private void azkarTables(SQLiteDatabase db) {

        //*--------- Azkar ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Azkar + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Language_ID + " INTEGER NULL, "
                + COLUMN_azkar_name + " TEXT NULL, "
                + COLUMN_azkar_image + " TEXT NULL, "
                + COLUMN_azkar_audio + " TEXT NULL, "
                + COLUMN_azkar_type + " INTEGER NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Azkar_Details ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Azkar_Details + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_azkar_id + " INTEGER NULL, "
                + COLUMN_azkar_details + " TEXT NULL, "
                + COLUMN_azkar_times + " INTEGER NULL, "
                + COLUMN_row_notes + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
    }

    /**
     * tourism_images rows point to a tourism row through tour_id; the tourism table keeps its
     * language in Language_ID, not in a lang_id column.
     */
    private void tourismTables(SQLiteDatabase db) {

        //*--------- tourism ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_tourism + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Language_ID + " INTEGER NULL, "
                + COLUMN_tour_dept + " INTEGER NULL, "
                + COLUMN_tour_title + " TEXT NULL, "
                + COLUMN_tour_desc + " TEXT NULL, "
                + COLUMN_tour_audio + " TEXT NULL, "
                + COLUMN_tour_location + " TEXT NULL, "
                + COLUMN_tour_isLiked + " INTEGER NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- tourism_images ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_tourism_images + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_tour_id + " INTEGER NULL, "
                + COLUMN_img_title + " TEXT NULL, "
                + COLUMN_img_file + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
    }

    /**
     * Five tables: prayers_schedule_dates joins a schedule, a prayer and an imam by id for each
     * prayer_date, and prayer_translation keys its text by prayer_id and lang_id.
     */
    private void prayersTables(SQLiteDatabase db) {

        //*--------- prayers ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_prayers + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_prayer_name + " TEXT NULL, "
                + COLUMN_prayer_type + " INTEGER NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- prayers_imams ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_prayers_imams + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_imam_name_ar + " TEXT NULL, "
                + COLUMN_imam_name_en + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- prayer_translation ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_prayer_translation + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_prayer_id + " INTEGER NULL, "
                + COLUMN_lang_id + " INTEGER NULL, "
                + COLUMN_tans_text + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- prayers_schedule ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_prayers_schedule + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_schedule_title + " TEXT NULL, "
                + COLUMN_schedule_dept + " INTEGER NULL, "
                + COLUMN_schedule_start_date + " TEXT NULL, "
                + COLUMN_schedule_end_date + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- prayers_schedule_dates ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_prayers_schedule_dates + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_schedule_id + " INTEGER NULL, "
                + COLUMN_prayer_id + " INTEGER NULL, "
                + COLUMN_imam_id + " INTEGER NULL, "
                + COLUMN_prayer_date + " TEXT NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
    }

    /**
     * Rituals_Details rows point to a Rituals row through ritual_id, and step_is_completed holds
     * the per-step progress flag.
     */
    private void ritualsTables(SQLiteDatabase db) {

        //*--------- Rituals ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Rituals + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_Language_ID + " INTEGER NULL, "
                + COLUMN_ritual_name + " TEXT NULL, "
                + COLUMN_ritual_image + " TEXT NULL, "
                + COLUMN_ritual_type + " INTEGER NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");
        //*--------- Rituals Details ---------*//
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Rituals_Details + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COLUMN_ritual_id + " INTEGER NULL, "
                + COLUMN_step_name + " TEXT NULL, "
                + COLUMN_step_image + " TEXT NULL, "
                + COLUMN_step_details_list + " TEXT NULL, "
                + COLUMN_step_is_completed + " INTEGER NULL, "
                + COLUMN_Last_Update + " TEXT NULL "
                + " )");

    }


    /**
     * Only Codes is dropped here. onCreate then recreates it empty, while the other 24 tables keep
     * their data and their old layout, because IF NOT EXISTS skips them. A changed CREATE
     * statement for any other table therefore does not reach existing installs through this
     * method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Codes);
        onCreate(db);
        db.close();

    }

    /**
     * getWritableDatabase creates the file and runs onCreate or onUpgrade on first open. The
     * explicit onCreate then reruns every IF NOT EXISTS statement, which adds any table that is
     * missing from an existing file.
     */
    public void openDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
        db.close();
    }

    /**
     * Dropping and then running onCreate leaves the named table empty under its current CREATE
     * statement. The name is joined into the SQL unquoted, so it must be a plain identifier; a
     * name that is not one of the 25 tables is dropped and not recreated.
     */
    public void dropTable(String TableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TableName);
        onCreate(db);
        db.close();
    }

    /**
     * Condition is pasted into the SQL as written, and " Where " is always added, so it must be a
     * non-empty expression such as "Code_ID=3"; "1=1" returns every row. The caller owns the
     * returned cursor and must close it.
     */
    public Cursor loadRows(String TableName, String Condition) {

        String query = "Select * FROM " + TableName + " Where " + Condition;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // The cursor comes back already on the first row, so a caller looping with moveToNext
        // alone would skip that row. On an empty result, getCount is 0 and the cursor stays before
        // the first row.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Gives the text that every add method except addUpdate's peers addCity stamps into
     * LastUpdate. hh is a 12-hour clock and a is the AM/PM marker, so 14:05:09 becomes "02:05:09
     * PM" in an English locale. Because the default locale is used, digits and the marker may be
     * in another script.
     */
    public String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Writes a Codes_Search row through tableOperation: a positive ID that already exists is
     * updated in place and returns 1, any other positive ID is inserted under that _id, and an ID
     * of 0 or less gets a new id. An insert returns the new row id, or -1 on failure.
     */
    public long addCodeSearch(int ID, int Code_ID, int Language_ID, int Device_ID, int CodeStatus) {
        long row;
        ContentValues values = new ContentValues();
        values.put(COLUMN_Code_ID, Code_ID);
        values.put(COLUMN_Language_ID, Language_ID);
        values.put(COLUMN_Device_ID, Device_ID);
        values.put(COLUMN_Status, CodeStatus);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Codes_Search, ID, values);
        return row;

    }

    /**
     * The Code text stored here is the value that findCodeTranslation matches in its first
     * subquery.
     */
    public long addCode(int ID, String Code, String Desc) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_Code, Code);
        values.put(COLUMN_Desc, Desc);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Codes, ID, values);

        return row;

    }

    /**
     * This Code is the language code that findCodeTranslation matches against its Language_Code
     * argument.
     */
    public long addLanguage(int ID, String Name, String Code) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_Code, Code);
        values.put(COLUMN_Last_Update, getCurrentDate());
        row = tableOperation(TABLE_Languages, ID, values);

        return row;

    }

    /**
     * Fills the Locations table; its _id is what Codes_Location rows hold in Location_ID.
     */
    public long addLocation(int ID, String Name) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_Last_Update, getCurrentDate());
        row = tableOperation(TABLE_Location, ID, values);

        return row;

    }

    /**
     * Links one Codes row and one Languages row by their _id values; findCodeTranslation returns
     * Translation_Text for the first row that matches both.
     */
    public long addCodeTranslation(int ID, int Code_ID, int Language_ID, String Translation_Text) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_Code_ID, Code_ID);
        values.put(COLUMN_Language_ID, Language_ID);
        values.put(COLUMN_Translation_Text, Translation_Text);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Codes_Translation, ID, values);
        return row;

    }

    /**
     * Num_Code_inLocations arrives as a String and is stored under the INTEGER column's affinity
     * rules.
     */
    public long addCodeLocation(int ID, int Code_ID, int Location_ID, String Desc, String Num_Code_inLocations) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_Code_ID, Code_ID);
        values.put(COLUMN_Location_ID, Location_ID);
        values.put(COLUMN_Desc, Desc);
        values.put(COLUMN_Num_Code_inLocations, Num_Code_inLocations);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Codes_Location, ID, values);
        return row;
    }

    /**
     * Price and both dates are stored as the text given, with no parsing or checks; only
     * LastUpdate is generated here.
     */
    public long addAdvertising(int ID, int Code_ID, int Language_ID, int Ads_Type_ID, int Comp_ID, String Desc, String Price, String Subscription_Date, String Expiration_Date) {
        long row;
        ContentValues values = new ContentValues();
        values.put(COLUMN_Code_ID, Code_ID);
        values.put(COLUMN_Language_ID, Language_ID);
        values.put(COLUMN_Ads_Type_ID, Ads_Type_ID);
        values.put(COLUMN_Comp_ID, Comp_ID);
        values.put(COLUMN_Desc, Desc);
        values.put(COLUMN_Price, Price);
        values.put(COLUMN_Subscription_Date, Subscription_Date);
        values.put(COLUMN_Expiration_Date, Expiration_Date);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Advertising, ID, values);

        return row;

    }

    /**
     * Company rows are what Advertising refers to through Comp_ID.
     */
    public long addCompany(int ID, String Name, String Logo) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_Logo, Logo);
        values.put(COLUMN_Last_Update, getCurrentDate());
        row = tableOperation(TABLE_Company, ID, values);

        return row;

    }

    /**
     * Ads_Types rows are what Advertising and Ads_Types_Translation refer to through Ads_Type_ID.
     */
    public long addAdsType(int ID, String Name) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, Name);
        values.put(COLUMN_Last_Update, getCurrentDate());


        row = tableOperation(TABLE_Ads_Type, ID, values);
        return row;

    }

    /**
     * Same shape as addCodeTranslation, but keyed by an ad type instead of a code.
     */
    public long addAdsTranslation(int ID, int Ads_Type_ID, int Language_ID, String Translation_Text) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_Ads_Type_ID, Ads_Type_ID);
        values.put(COLUMN_Language_ID, Language_ID);
        values.put(COLUMN_Translation_Text, Translation_Text);
        values.put(COLUMN_Last_Update, getCurrentDate());
        row = tableOperation(TABLE_Ads_Type_Translation, ID, values);

        return row;
    }

    /**
     * Unlike the other add methods, this one does not go through tableOperation: every call
     * inserts a new row with a fresh _id, so repeated calls for the same TableName leave several
     * rows. It returns the new row id, or -1 if the insert fails.
     */
    public long addUpdate(String TableName, String Checksum) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, TableName);
        values.put(COLUMN_Checksum, Checksum);
        values.put(COLUMN_Last_Update, getCurrentDate());

        SQLiteDatabase db = this.getWritableDatabase();
        row = db.insert(TABLE_Updates, null, values);
        db.close();
        return row;

    }

    /**
     * Notification rows are kept per Language_ID, and Message and Url are stored as given.
     */
    public long addNotification(int ID, int Language_ID, String Message, String Url) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_Language_ID, Language_ID);
        values.put(COLUMN_Message, Message);
        values.put(COLUMN_Url, Url);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Notifications, ID, values);

        return row;

    }

    /**
     * No LastUpdate is written, and only six of the eleven Cities data columns are set. A null
     * City breaks the NOT NULL rule: on the insert path db.insert returns -1, and on the update
     * path db.update throws a constraint exception.
     */
    public long addCity(int ID, String Country, String City, String Lat, String Lng, String Capital, String Iso2) {

        long row;

        ContentValues values = new ContentValues();
        values.put("country", Country);
        values.put("city", City);
        values.put("lat", Lat);
        values.put("lng", Lng);
        values.put("capital", Capital);
        values.put("iso2", Iso2);

        row = tableOperation(TABLE_Cities, ID, values);

        return row;

    }

    /**
     * azkar_type is an integer category stored as given; Azkar_Details rows refer to this row's
     * _id through azkar_id.
     */
    public long addAzkar(int ID, int Language_ID, String azkar_name, String azkar_image, String azkar_audio, int azkar_type) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_Language_ID, Language_ID);
        values.put(COLUMN_azkar_name, azkar_name);
        values.put(COLUMN_azkar_image, azkar_image);
        values.put(COLUMN_azkar_audio, azkar_audio);
        values.put(COLUMN_azkar_type, azkar_type);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Azkar, ID, values);
        return row;

    }

    /**
     * azkar_times and row_notes belong to each detail line, not to the parent Azkar row.
     */
    public long addAzkarDetails(int ID, int azkar_id, String azkar_details, int azkar_times, String row_notes) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_azkar_id, azkar_id);
        values.put(COLUMN_azkar_details, azkar_details);
        values.put(COLUMN_azkar_times, azkar_times);
        values.put(COLUMN_row_notes, row_notes);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Azkar_Details, ID, values);

        return row;

    }

    /**
     * Rituals rows carry their language in Language_ID; their steps are added with
     * addRitualDetails.
     */
    public long addRitual(int ID, int Language_ID, String ritual_name, String ritual_image, int ritual_type) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_Language_ID, Language_ID);
        values.put(COLUMN_ritual_name, ritual_name);
        values.put(COLUMN_ritual_image, ritual_image);
        values.put(COLUMN_ritual_type, ritual_type);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Rituals, ID, values);
        return row;

    }

    /**
     * step_is_completed is left out, so a new step starts NULL, and an update of an existing step
     * keeps its current flag.
     */
    public long addRitualDetails(int ID, int ritual_id, String step_name, String step_image, String step_details_list) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ritual_id, ritual_id);
        values.put(COLUMN_step_name, step_name);
        values.put(COLUMN_step_image, step_image);
        values.put(COLUMN_step_details_list, step_details_list);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Rituals_Details, ID, values);
        return row;

    }

    /**
     * One row holds both language values, so content is looked up by title or name rather than by
     * a language id.
     */
    public long addContent(int ID, String content_title, String content_name, String content_value_ar, String content_value_en) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_content_title, content_title);
        values.put(COLUMN_content_name, content_name);
        values.put(COLUMN_content_value_ar, content_value_ar);
        values.put(COLUMN_content_value_en, content_value_en);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_Site_Content, ID, values);
        return row;

    }

    /**
     * The lang_id argument goes into the Language_ID column, since the tourism table has no
     * lang_id column; tour_isLiked is not written here.
     */
    public long addTourism(int ID, int lang_id, int tour_dept, String tour_title, String tour_desc, String tour_audio, String tour_location) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_Language_ID, lang_id);
        values.put(COLUMN_tour_dept, tour_dept);
        values.put(COLUMN_tour_title, tour_title);
        values.put(COLUMN_tour_desc, tour_desc);
        values.put(COLUMN_tour_audio, tour_audio);
        values.put(COLUMN_tour_location, tour_location);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_tourism, ID, values);
        return row;

    }

    /**
     * tour_id ties each image to a tourism row's _id; img_file is stored as the given text.
     */
    public long addTourismImages(int ID, int tour_id, String img_title, String img_file) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_tour_id, tour_id);
        values.put(COLUMN_img_title, img_title);
        values.put(COLUMN_img_file, img_file);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_tourism_images, ID, values);
        return row;

    }

    /**
     * Stores one prayer with its integer type; translations of it go into prayer_translation
     * through addPrayerTranslation.
     */
    public long addPrayer(int ID, String prayer_name, int prayer_type) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_prayer_name, prayer_name);
        values.put(COLUMN_prayer_type, prayer_type);
        values.put(COLUMN_Last_Update, getCurrentDate());

        getWritableDatabase();


        row = tableOperation(TABLE_prayers, ID, values);
        return row;

    }

    /**
     * Stores both the Arabic and English name in one row, and prayers_schedule_dates refers to
     * this row's _id through imam_id.
     */
    public long addPrayersImams(int ID, String imam_name_ar, String imam_name_en) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_imam_name_ar, imam_name_ar);
        values.put(COLUMN_imam_name_en, imam_name_en);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_prayers_imams, ID, values);
        return row;

    }

    /**
     * This table uses lang_id, not Language_ID, so queries that filter by language must use the
     * column name for this table.
     */
    public long addPrayerTranslation(int ID, int prayer_id, int lang_id, String tans_text) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_prayer_id, prayer_id);
        values.put(COLUMN_lang_id, lang_id);
        values.put(COLUMN_tans_text, tans_text);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_prayer_translation, ID, values);
        return row;

    }

    /**
     * Start and end dates are stored as the text given, and schedule_dept is an integer stored as
     * passed.
     */
    public long addPrayerSchedule(int ID, String schedule_title, int schedule_dept, String schedule_start_date, String schedule_end_date) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_schedule_title, schedule_title);
        values.put(COLUMN_schedule_dept, schedule_dept);
        values.put(COLUMN_schedule_start_date, schedule_start_date);
        values.put(COLUMN_schedule_end_date, schedule_end_date);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_prayers_schedule, ID, values);
        return row;

    }

    /**
     * Each row places one prayer and one imam on one prayer_date within a schedule, all by integer
     * ids.
     */
    public long addPrayerScheduleDate(int ID, int schedule_id, int prayer_id, int imam_id, String prayer_date) {

        long row;

        ContentValues values = new ContentValues();
        values.put(COLUMN_schedule_id, schedule_id);
        values.put(COLUMN_prayer_id, prayer_id);
        values.put(COLUMN_imam_id, imam_id);
        values.put(COLUMN_prayer_date, prayer_date);
        values.put(COLUMN_Last_Update, getCurrentDate());

        row = tableOperation(TABLE_prayers_schedule_dates, ID, values);
        return row;

    }

    // Updates the row with the given ID if it exists, otherwise inserts it (returns 1/0 for updates, the row id for inserts)
    private long tableOperation(String TABLE_NAME, int ID, ContentValues values) {

        // Stays false when ID is 0 or less, so that case always inserts.
        boolean Exists_Record = false;
        // Stays 0 only when the update branch changes no row.
        long row = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        // The check runs on the same db handle through the four-argument getColumnValue, which
        // leaves the handle open; the two-argument version would close it before the update or
        // insert. Because _id contains "_id", a found row gives its id as digits, such as "7", and
        // a missing row gives "".
        if (ID > 0)
            if (!getColumnValue(db, TABLE_NAME, COLUMN_ID, COLUMN_ID + "=" + ID).trim().equals(""))
                Exists_Record = true;


        // With ID 7 present, the row is updated with only the columns in values, so columns an add
        // method leaves out keep their stored data, and the method returns 1.
        if (Exists_Record && ID > 0) {
            if (db.update(TABLE_NAME, values, COLUMN_ID + "=" + ID, null) > 0)
                row = 1;
        } else {
            // Forcing _id to the caller's ID keeps row ids equal to the ids that link columns such
            // as Code_ID hold. With ID 7 missing, the row is inserted as _id 7 and 7 is returned;
            // with ID 0, _id is left out and SQLite assigns the next AUTOINCREMENT value.
            if (ID > 0)
                values.put(COLUMN_ID, ID);
            // db.insert returns the new row id, or -1 when SQLite rejects the row, for example on
            // a NOT NULL column such as city.
            row = db.insert(TABLE_NAME, null, values);
        }

        // The handle is closed here, after the existence check and the write have both used it.
        db.close();
        return row;

    }

    /**
     * The id is bound as an argument; SQLite's integer affinity on _id lets "7" match the integer
     * 7. The method returns true when at least one row was removed.
     */
    public boolean deleteRow(String TABLE_NAME, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean result = (db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{id}) > 0);
        db.close();
        return result;
    }

    /**
     * condition is pasted in as raw SQL after a fixed WHERE, so it must not be empty, and "1=1"
     * empties the table. Unlike dropTable, this keeps the schema and the AUTOINCREMENT counter, so
     * later ids keep rising.
     */
    public void deleteAll(String TABLE_NAME,String condition) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete From "+TABLE_NAME +" WHERE "+ condition);
        db.close();
    }

    /**
     * Both subqueries turn text codes into ids: Code is matched against Codes.Code and
     * Language_Code against Languages.Code, and Codes_Translation is filtered on both resulting
     * ids. String.valueOf turns a null argument into the text "null", which is then matched
     * literally.
     */
    public String findCodeTranslation(String Code, String Language_Code) {
        String qry = "Select * FROM " + TABLE_Codes_Translation
                + " WHERE " + COLUMN_Code_ID
                + " IN (Select " + COLUMN_ID + " FROM " + TABLE_Codes + " Where " + COLUMN_Code + "=?)  And "
                + COLUMN_Language_ID + " IN (Select " + COLUMN_ID + " FROM " + TABLE_Languages + " Where " + COLUMN_Code + "=?) ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(qry, new String[]{String.valueOf(Code), String.valueOf(Language_Code)});
        String result = "";
        // When several translation rows match, only the first one SQLite returns is read.
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            // Gives null rather than "" when the stored Translation_Text is NULL.
            result = cursor.getString(cursor.getColumnIndex(COLUMN_Translation_Text));
        }
        cursor.close();
        db.close();
        // An empty string means that no code, language or translation row matched.
        return result;
    }

    /**
     * Opens and closes its own database handle, so it suits one-off reads. WHERE_CLAUSE is raw SQL
     * after a fixed WHERE and must not be empty, and only the first matching row's value is
     * returned.
     */
    public String getColumnValue(String TABLE_NAME, String COLUMN_NAME, String WHERE_CLAUSE) {

        String qry = "Select " + COLUMN_NAME + " FROM " + TABLE_NAME + " WHERE " + WHERE_CLAUSE;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(qry, null);
        String value = "";
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            // The test is a substring check on the lowercased name: "Code_ID" becomes "code_id"
            // and takes the integer path, while "Name" or "Translation_Text" takes the string
            // path.
            if (COLUMN_NAME.toLowerCase().contains("_id"))
                value = Integer.toString(cursor.getInt(0));
            else
                value = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return value;
    }

    /**
     * Same lookup as the two-argument version, but it uses the caller's db and does not close it,
     * which lets tableOperation check for a row and then write on the same handle.
     */
    public String getColumnValue(SQLiteDatabase db, String TABLE_NAME, String COLUMN_NAME, String WHERE_CLAUSE) {

        String qry = "Select " + COLUMN_NAME + " FROM " + TABLE_NAME + " WHERE " + WHERE_CLAUSE;
        Cursor cursor = db.rawQuery(qry, null);
        String value = "";
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            if (COLUMN_NAME.toLowerCase().contains("_id"))
                value = Integer.toString(cursor.getInt(0));
            else
                value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    /**
     * Changes only Status for the row whose _id is ID, leaving LastUpdate as it was; it returns
     * true when a row was changed.
     */
    public boolean updateCodeSearch(int ID, int Status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_Status, Status);
        boolean result = (db.update(TABLE_Codes_Search, cv, COLUMN_ID + "=" + ID, null) > 0);
        db.close();
        return result;
    }

    /**
     * Sets tour_isLiked for one tourism row; since add methods never write this column, this
     * method is the only place it gets a value.
     */
    public boolean updateTourismLike(int ID, int Status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_tour_isLiked, Status);
        boolean result = (db.update(TABLE_tourism, cv, COLUMN_ID + "=" + ID, null) > 0);
        db.close();
        return result;
    }

    /**
     * Has the same effect as updateCodeSearch, but it takes the id as a String and binds it
     * instead of pasting it into the SQL.
     */
    public boolean updateCodeSearchStatus(String ID, int Status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_Status, Status);
        boolean result = (db.update(TABLE_Codes_Search, cv, COLUMN_ID + "=?", new String[]{ID}) > 0);
        db.close();
        return result;
    }

    /**
     * Targets a single step by its own _id in Rituals_Details.
     */
    public boolean updateRitualStep(int StepID, int isCompleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_step_is_completed, isCompleted);

        boolean result = (db.update(TABLE_Rituals_Details, cv, COLUMN_ID + "=" + StepID, null) > 0);
        db.close();
        return result;
    }

    /**
     * Targets every step whose ritual_id equals RitualID, for example marking all steps of one
     * ritual done or undone, and returns true if any step row changed.
     */
    public boolean updateRitualAll(int RitualID, int isCompleted) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_step_is_completed, isCompleted);

        boolean result = (db.update(TABLE_Rituals_Details, cv, COLUMN_ritual_id + "=" + RitualID, null) > 0);
        db.close();
        return result;
    }
}
