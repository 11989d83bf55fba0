/*
 * Maps rows to IRoute objects, each built from the row's id, title and Gson-parsed locations, for
 * adding, fetching one, listing all and removing. Each method gets the Database from the
 * application and runs one insert, query or delete. It then closes the cursor if there is one, the
 * SQLiteDatabase and the Database object itself, so nothing stays open between calls. CREATE gives
 * the schema an AUTOINCREMENT id, so SQLite does not hand out the ids of removed routes again.
 */
package com.welvozo.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvozo.api.map.base.LogicLocation;
import com.welvozo.api.map.base.Route;
import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.api.map.interfaces.IRoute;
import com.welvozo.core.WelvozoApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores routes in the raw "routes" table through the application's Database, outside any DAO
 * session. Locations are kept as one JSON text value.
 */
public class Routes {

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String LOCATIONS = "locations";
    /**
     * This order fixes the cursor indexes used below: 0 is id, 1 is title and 2 is locations. The
     * Route constructor takes them in the order id, locations, title.
     */
    private static final String[] ALL_COLUMNS = { ID, TITLE, LOCATIONS };
    public static final String NAME = "routes";
    public static final String CREATE = "CREATE TABLE " + NAME + "(" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TITLE + " TEXT NOT NULL, " +
            LOCATIONS + " TEXT NOT NULL );";

    private static final Gson gson = new Gson();

    /**
     * The running application's Database.
     */
    private static Database getDatabase() {
        return WelvozoApplication.getInstance().getDatabase();
    }

    private static List<ILocation> toLocations(String locations) {
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
        // LogicLocation objects rather than untyped maps.
        return gson.fromJson(locations, new TypeToken<List<LogicLocation>>() {}.getType());
    }

    public static IRoute add(IRoute route) {
        ContentValues values = new ContentValues();
        values.put(TITLE, route.getTitle());
        values.put(LOCATIONS, gson.toJson(route.getLocations()));

        SQLiteDatabase db = getDatabase().getWritableDatabase();
        // The row is read back by its new id, so the returned route carries the key SQLite
        // assigned.
        long insertId = db.insert(NAME, null, values);
        Cursor cursor = db.query(NAME, ALL_COLUMNS, ID + "=" + insertId, null, null, null, null);
        cursor.moveToFirst();
        IRoute created = new Route(cursor.getLong(0), toLocations(cursor.getString(2)), cursor.getString(1));

        cursor.close();
        db.close();
        getDatabase().close();
        return created;
    }

    public static IRoute get(int id) {
        SQLiteDatabase db = getDatabase().getReadableDatabase();
        Cursor cursor = db.query(NAME, ALL_COLUMNS, ID + "=" + id, null, null, null, null);
        try {
            // An id with no row, such as a removed route's, gives null.
            return cursor.moveToFirst() ? new Route(cursor.getLong(0), toLocations(cursor.getString(2)), cursor.getString(1)) : null;
        } finally {
            cursor.close();
            db.close();
            getDatabase().close();
        }
    }

    public static List<IRoute> getAll() {
        List<IRoute> routes = new ArrayList<>();
        SQLiteDatabase db = getDatabase().getReadableDatabase();
        Cursor cursor = db.query(NAME, ALL_COLUMNS, null, null, null, null, null);
        cursor.moveToFirst();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        while (!cursor.isAfterLast()) {
            IRoute route = new Route(cursor.getLong(0), toLocations(cursor.getString(2)), cursor.getString(1));
            routes.add(route);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        getDatabase().close();
        return routes;
    }

    public static void remove(IRoute route) {
        SQLiteDatabase db = getDatabase().getWritableDatabase();
        // A route whose id has no row deletes nothing and raises no error.
        db.delete(NAME, ID + "=" + route.getId(), null);
        db.close();
        getDatabase().close();
    }

}
