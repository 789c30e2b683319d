/*
 * Opens a versioned SQLite database and builds its schema by running the given statements in list
 * order when the file is first created; subclasses call open to fill database before using it.
 */
package com.torrotro.eboard.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * SQLite base: runs the create statements when the database is first made; open() sets database.
 */
public class DatabaseService extends SQLiteOpenHelper {

    /**
     * Null until open runs.
     */
    protected SQLiteDatabase database;
    private final List<String> createStatements;

    public DatabaseService(Context context, String name, int version, List<String> createStatements) {
        super(context, name, null, version);
        this.createStatements = createStatements;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : createStatements) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // Creates the file, and runs onCreate first, when it does not exist yet.
        database = getWritableDatabase();
    }
}
