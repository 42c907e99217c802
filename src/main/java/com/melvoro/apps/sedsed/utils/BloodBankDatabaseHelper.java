/*
 * Manages the app's local SQLite file, which ships prebuilt in the assets and is copied into the
 * databases folder on first use instead of being built with SQL. createDatabase must run before
 * the other methods, because query and execute open the file by path and cannot open it if it is
 * absent. Those two share one lazily opened connection in the database field. The load methods
 * read rows into model objects and AppConfig statics. The insert methods replace a table's
 * contents by deleting before inserting.
 */
package com.melvoro.apps.sedsed.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melvoro.apps.sedsed.models.City;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BloodBankDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opened on first use by query or execute and reused by every later call. It is a separate
     * connection from the one SQLiteOpenHelper manages.
     */
    private SQLiteDatabase database;

    private final Context context;
    private final String databasePath;

    public BloodBankDatabaseHelper(Context context) {
        // Version 3 is what SQLiteOpenHelper compares with the version stored in the file to
        // decide whether onUpgrade runs.
        super(context, "bloodbank.db", null, 3);
        this.context = context;
        // The folder where SQLiteOpenHelper keeps "bloodbank.db" on the running host, as the
        // context gives it, because the copy and the direct opens all use it.
        databasePath = context.getDatabasePath("bloodbank.db").getParent() + "/";
    }

    /**
     * The first call opens the connection in the database field, which later calls and execute
     * reuse. Returns null if opening or the query fails, and the caller owns the cursor.
     */
    private Cursor query(String query) {
        String databaseFullPath = databasePath + "bloodbank.db";
        Cursor c = null;
        try {
            if (database == null)
                database = SQLiteDatabase.openDatabase(databaseFullPath, null, SQLiteDatabase.OPEN_READWRITE);
            c = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e("Err", e.toString());
        }
        return c;
    }

    /**
     * Runs one statement with bound arguments on the shared connection. The open happens outside
     * the try, so a failure to open throws to the caller. A failing statement, by contrast, is
     * only logged and the method returns normally.
     */
    private void execute(String query, Object... args) {
        String databaseFullPath = databasePath + "bloodbank.db";
        if (database == null)
            database = SQLiteDatabase.openDatabase(databaseFullPath, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            database.execSQL(query, args);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Left empty because createDatabase overwrites a newly created file with the bundled copy,
     * which already holds the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("aaa", "upgrade");
        Log.e("aaa -oldVersion", oldVersion+"");
        Log.e("aaa -newVersion", newVersion+"");
        try {
            // SQLiteOpenHelper passes the connection it is upgrading; the direct open is used only
            // when that handle is null.
            SQLiteDatabase mydatabase = db;
            if (mydatabase == null) {
                mydatabase = SQLiteDatabase.openDatabase(databasePath + "bloodbank.db", null, SQLiteDatabase.OPEN_READWRITE);
            }

            // versions 1 and 2 both get the added columns
            switch (oldVersion) {
                case 1: {
                }

                case 2:
                    // All of these statements share one try. If one ALTER fails, for example
                    // because the column already exists, the remaining ones are skipped and the
                    // error is only printed.
                    mydatabase.execSQL("ALTER TABLE gif ADD 'total_rate' TEXT");
                    mydatabase.execSQL("ALTER TABLE gif ADD 'avg_rate' TEXT");
                    mydatabase.execSQL("ALTER TABLE gif ADD 'total_download' TEXT");
                    mydatabase.execSQL("ALTER TABLE gif ADD 'tags' TEXT");
                    mydatabase.execSQL("ALTER TABLE latest ADD 'total_rate' TEXT");
                    mydatabase.execSQL("ALTER TABLE latest ADD 'avg_rate' TEXT");
                    mydatabase.execSQL("ALTER TABLE latest ADD 'total_download' TEXT");
                    mydatabase.execSQL("ALTER TABLE latest ADD 'tags' TEXT");
                    mydatabase.execSQL("ALTER TABLE fav ADD 'total_rate' TEXT");
                    mydatabase.execSQL("ALTER TABLE fav ADD 'avg_rate' TEXT");
                    mydatabase.execSQL("ALTER TABLE fav ADD 'total_download' TEXT");
                    mydatabase.execSQL("ALTER TABLE fav ADD 'tags' TEXT");

                    mydatabase.execSQL("ALTER TABLE catlist ADD 'total_rate' TEXT");
                    mydatabase.execSQL("ALTER TABLE catlist ADD 'avg_rate' TEXT");
                    mydatabase.execSQL("ALTER TABLE catlist ADD 'total_download' TEXT");
                    mydatabase.execSQL("ALTER TABLE catlist ADD 'tags' TEXT");

                    mydatabase.execSQL("ALTER TABLE about ADD 'ad_pub' TEXT");
                    mydatabase.execSQL("ALTER TABLE about ADD 'ad_banner' TEXT");
                    mydatabase.execSQL("ALTER TABLE about ADD 'ad_inter' TEXT");
                    mydatabase.execSQL("ALTER TABLE about ADD 'isbanner' TEXT");
                    mydatabase.execSQL("ALTER TABLE about ADD 'isinter' TEXT");
                    mydatabase.execSQL("ALTER TABLE about ADD 'click' TEXT");

                    break;

                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Checks for the file on disk rather than opening it, so an existing but empty or damaged file
     * still counts as present.
     */
    private boolean databaseExists() {
        return new File(databasePath + "bloodbank.db").exists();
    }

    // copies the bundled database from the assets into the databases folder
    private void copyDatabaseFromAssets() throws IOException {
        InputStream input = context.getAssets().open("bloodbank.db");
        String outFileName = databasePath + "bloodbank.db";
        OutputStream output = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, which ends the loop. Each pass writes only the
        // bytes actually read, so a 2,500-byte file is written as 1,024, 1,024 and 452 bytes.
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer,0,length);
        }
        output.flush();
        output.close();
        input.close();
    }

    /**
     * Must be called before query or execute so that the file they open by path exists. On later
     * runs the else branch opens the helper's own connection, which is what triggers onUpgrade
     * when the stored version is below 3.
     */
    public void createDatabase() throws IOException {
        if (!databaseExists()) {
            // This runs first so the databases folder exists before the FileOutputStream writes
            // the copied file into it, and closes again so no connection is open on the file
            // while it is overwritten.
            this.getWritableDatabase();
            this.close();
            copyDatabaseFromAssets();
        } else {
            this.getWritableDatabase();
        }
    }

    /**
     * Replaces the whole cities table with the given list; an empty list leaves the table empty.
     * All four values are stored as text via String.valueOf. Each insert is its own statement with
     * no transaction, and execute logs a failing row while the loop moves on, so the rows that
     * succeed are kept.
     */
    public void insertCities(List<City> cities) {
        try {
            execute("delete from cities");
            for (int i = 0; i < cities.size(); i++) {
                execute("insert into cities (id, city, latitude, longitude) values (?,?,?,?)",
                        String.valueOf(cities.get(i).getId()), String.valueOf(cities.get(i).getName()),
                        String.valueOf(cities.get(i).getLatitude()), String.valueOf(cities.get(i).getLongitude()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes AppConfig's current about and ad values as the single row of the about table,
     * deleting any old row first. String.valueOf turns the Boolean flags into "true" or "false"
     * and clickLimit into text such as "5", which loadAboutInfo parses back; a null String field
     * becomes the text "null". AppConfig.aboutInfo must be set first, otherwise its getters throw
     * inside the try after the delete has already run.
     */
    public void insertAboutInfo() {
        try {
            execute("delete from about");
            execute("insert into about (name,logo,version,author,contact,email,website,desc,developed,privacy, ad_pub, ad_banner, ad_inter, isbanner, isinter, click) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    String.valueOf(AppConfig.aboutInfo.getAppName()), String.valueOf(AppConfig.aboutInfo.getAppLogo()),
                    String.valueOf(AppConfig.aboutInfo.getAppVersion()), String.valueOf(AppConfig.aboutInfo.getAppAuthor()),
                    String.valueOf(AppConfig.aboutInfo.getAppContact()), String.valueOf(AppConfig.aboutInfo.getAppEmail()),
                    String.valueOf(AppConfig.aboutInfo.getAppWebsite()), String.valueOf(AppConfig.aboutInfo.getAppDescription()),
                    String.valueOf(AppConfig.aboutInfo.getAppDevelopedBy()), String.valueOf(AppConfig.aboutInfo.getAppPrivacyPolicy()),
                    String.valueOf(AppConfig.adPublisherId), String.valueOf(AppConfig.bannerAdUnitId),
                    String.valueOf(AppConfig.interstitialAdUnitId), String.valueOf(AppConfig.bannerEnabled),
                    String.valueOf(AppConfig.interstitialEnabled), String.valueOf(AppConfig.clickLimit));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the about table has a row and fills AppConfig from it, and false when the
     * query fails or the table is empty.
     */
    public Boolean loadAboutInfo() {
        Cursor c = query("SELECT * FROM about");
        try {
            if (c != null) {
                if (c.getCount() > 0) {
                    // Only the first row is read; insertAboutInfo keeps at most one row in this
                    // table.
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        String name = c.getString(c.getColumnIndex("name"));
                        String logo = c.getString(c.getColumnIndex("logo"));
                        String desc = c.getString(c.getColumnIndex("desc"));
                        String version = c.getString(c.getColumnIndex("version"));
                        String author = c.getString(c.getColumnIndex("author"));
                        String contact = c.getString(c.getColumnIndex("contact"));
                        String email = c.getString(c.getColumnIndex("email"));
                        String website = c.getString(c.getColumnIndex("website"));
                        String privacy = c.getString(c.getColumnIndex("privacy"));
                        String developed = c.getString(c.getColumnIndex("developed"));

                        AppConfig.bannerAdUnitId = c.getString(c.getColumnIndex("ad_banner"));
                        AppConfig.interstitialAdUnitId = c.getString(c.getColumnIndex("ad_inter"));
                        // parseBoolean yields true only for "true" in any letter case, so "null"
                        // or any other text turns the flag off.
                        AppConfig.bannerEnabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("isbanner")));
                        AppConfig.interstitialEnabled = Boolean.parseBoolean(c.getString(c.getColumnIndex("isinter")));
                        AppConfig.adPublisherId = c.getString(c.getColumnIndex("ad_pub"));

                        // A click value that isn't a whole number, such as "null", throws
                        // NumberFormatException. It is caught below and the method returns false,
                        // but the ad fields above have already been overwritten.
                        AppConfig.clickLimit = Integer.parseInt(c.getString(c.getColumnIndex("click")));

                        AppConfig.aboutInfo = new com.melvoro.apps.sedsed.models.AppInfo(name, logo, desc, version, author, contact, email, website, privacy, developed);
                    }
                    c.close();
                    return true;
                } else {
                    c.close();
                    return false;
                }
            } else {
                return false;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            c.close();
            return false;
        }

    }

    /**
     * Reads every row of cities as text into City objects, advancing the cursor one row per pass.
     * A failed query or an empty table gives an empty list, never null.
     */
    public ArrayList<City> loadCities() {
        ArrayList<City> cities = new ArrayList<>();
        Cursor c = query("select * from cities");
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                for (int i = 0; i < c.getCount(); i++) {
                    String id = c.getString(c.getColumnIndex("id"));
                    String city = c.getString(c.getColumnIndex("city"));
                    String latitude = c.getString(c.getColumnIndex("latitude"));
                    String longitude = c.getString(c.getColumnIndex("longitude"));
                    cities.add(new City(id, city, latitude, longitude));
                    c.moveToNext();
                }
            }
            c.close();
        }
        return cities;
    }
}
