package com.welvozo.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.welvozo.api.map.interfaces.IOrderedHistory;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.data.poco.OrderedHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores past rides in the raw "ordered_histories" table through the application's Database, one
 * row per ride id. The ride itself is kept as JSON; its time and finalized flag are columns of
 * their own, for the queries below.
 */
public class OrderedHistories {

    public static final String ID = "id";
    public static final String CREATED = "created";
    public static final String IS_FINALIZED = "is_finalized";
    public static final String DATA = "data";
    private static final String[] ALL_COLUMNS = { DATA };
    public static final String NAME = "ordered_histories";
    public static final String CREATE = "CREATE TABLE " + NAME + "(" +
            ID + " INTEGER PRIMARY KEY, " +
            CREATED + " REAL NOT NULL, " +
            IS_FINALIZED + " INTEGER NOT NULL, " +
            DATA + " TEXT NOT NULL );";

    private static final Gson gson = new Gson();

    private static Database getDatabase() {
        return WelvozoApplication.getInstance().getDatabase();
    }

    /**
     * The newest ride time stored, or 0 when there is none.
     */
    public static double getMaxTimeStamp() {
        SQLiteDatabase db = getDatabase().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(" + CREATED + ") FROM " + NAME, null);
        double max = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0;
        cursor.close();
        db.close();
        return max;
    }

    /**
     * Inserts the ride, or replaces the stored one with the same id.
     */
    public static void addUpdate(OrderedHistory history) {
        ContentValues values = new ContentValues();
        values.put(ID, history.getId());
        values.put(CREATED, history.getCreated());
        values.put(IS_FINALIZED, Boolean.TRUE.equals(history.getIsFinalized()) ? 1 : 0);
        values.put(DATA, gson.toJson(history));

        SQLiteDatabase db = getDatabase().getWritableDatabase();
        db.insertWithOnConflict(NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public static int getTotalNotFinished() {
        return getNotFinished().size();
    }

    /**
     * Rides the server has not reported as finalized.
     */
    public static List<IOrderedHistory> getNotFinished() {
        return query(IS_FINALIZED + "=?", new String[]{ "0" });
    }

    public static List<IOrderedHistory> getAll() {
        return query(null, null);
    }

    private static List<IOrderedHistory> query(String selection, String[] selectionArgs) {
        List<IOrderedHistory> histories = new ArrayList<>();
        SQLiteDatabase db = getDatabase().getReadableDatabase();
        Cursor cursor = db.query(NAME, ALL_COLUMNS, selection, selectionArgs, null, null, CREATED + " DESC");
        while (cursor.moveToNext()) {
            histories.add(gson.fromJson(cursor.getString(0), OrderedHistory.class));
        }
        cursor.close();
        db.close();
        return histories;
    }
}
