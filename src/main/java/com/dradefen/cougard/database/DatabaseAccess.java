/*
 * Wraps the app's SQLite database in a counted open and close that its subclasses share.
 * openDatabase() gets a writable handle from the nested SQLiteOpenHelper when the count is zero or
 * the handle is not open, and closeDatabase() closes it only when the count falls back to zero. On
 * first use the helper creates the message, friend and three location tables and seeds the
 * location tables from a raw SQL resource. On any version change it drops all five tables and
 * rebuilds them.
 */
package com.dradefen.cougard.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradefen.cougard.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Owns the app database and its schema. Subclasses bracket each use of mDatabase with
 * openDatabase() and closeDatabase(); the opens are counted, so the database is only closed when
 * the last user on any thread is done with it.
 */
public class DatabaseAccess {

    private static final String DATABASE_NAME = "cougard.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Simple name of the runtime subclass, so each subclass logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Usable only between an openDatabase() call and its matching closeDatabase().
     */
    protected SQLiteDatabase mDatabase;

    private final DatabaseHelper mHelper;
    private int mOpenCount;

    public DatabaseAccess(Context context) {
        // The application context is preferred, so the helper does not keep a reference to an
        // activity.
        mHelper = new DatabaseHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    protected synchronized void openDatabase() {
        // Also reopens when the handle was closed elsewhere while the count was above zero.
        if (mOpenCount == 0 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }
        mOpenCount++;
    }

    protected synchronized void closeDatabase() {
        // An extra unbalanced close is ignored instead of pushing the count below zero.
        if (mOpenCount == 0) {
            return;
        }
        mOpenCount--;
        if (mOpenCount == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * Creates the message and friend tables and the country, state and city tables, which are
     * filled from res/raw/locations.sql (one statement per line, "--" lines are comments).
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // msgid 0 means "no server id": such rows never replace each other.
            db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid INTEGER NOT NULL DEFAULT 0, "
                    + "sender TEXT, receiver TEXT, message TEXT, time TEXT, is_read INTEGER NOT NULL DEFAULT 0, extended TEXT)");
            // The WHERE clause limits uniqueness to rows that carry a server id.
            db.execSQL("CREATE UNIQUE INDEX message_msgid ON message (msgid) WHERE msgid <> 0");
            // A contact is unique per pair of uid and account, so the same uid can be stored once
            // for each account.
            db.execSQL("CREATE TABLE friend (uid TEXT NOT NULL, account TEXT NOT NULL, nickname TEXT, headimg TEXT, "
                    + "birthday TEXT, gender INTEGER NOT NULL DEFAULT 0, match_time TEXT, active INTEGER NOT NULL DEFAULT 0, "
                    + "vip_status INTEGER NOT NULL DEFAULT 0, relationship INTEGER NOT NULL DEFAULT 0, UNIQUE (uid, account))");
            db.execSQL("CREATE TABLE country (id INTEGER PRIMARY KEY, name TEXT NOT NULL, iso TEXT)");
            db.execSQL("CREATE TABLE state (id INTEGER PRIMARY KEY, name TEXT NOT NULL, country_id INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT NOT NULL, state_id INTEGER NOT NULL)");
            loadLocations(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all stored messages and contacts along with the location
            // data.
            db.execSQL("DROP TABLE IF EXISTS message");
            db.execSQL("DROP TABLE IF EXISTS friend");
            db.execSQL("DROP TABLE IF EXISTS country");
            db.execSQL("DROP TABLE IF EXISTS state");
            db.execSQL("DROP TABLE IF EXISTS city");
            onCreate(db);
        }

        /**
         * Each non-empty line runs as one whole statement, so a statement split over several lines
         * would fail; a read error aborts creation with IllegalStateException.
         */
        private void loadLocations(SQLiteDatabase db) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    mContext.getResources().openRawResource(R.raw.locations), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("--")) {
                        db.execSQL(line);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read location data", e);
            }
        }
    }
}
