package com.welvozo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: creates every table on first start and hands out the greenDAO DAOs. Routes
 * and OrderedHistories use the helper's own handle and close it after each call, so the DAO
 * session keeps a connection of its own.
 */
public class Database extends SQLiteOpenHelper {

    public static final String NAME = "welvozo.db";

    private DaoSession daoSession;

    private Database(Context context) {
        super(context, NAME, null, DaoMaster.SCHEMA_VERSION);
    }

    public static Database createFor(Context context) {
        Database database = new Database(context);
        // Opening once runs onCreate before the session's connection reads the tables.
        database.getWritableDatabase().close();
        database.daoSession = new DaoMaster(SQLiteDatabase.openDatabase(
                context.getDatabasePath(NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE)).newSession();
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DaoMaster.createAllTables(db, false);
        db.execSQL(Routes.CREATE);
        db.execSQL(OrderedHistories.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        db.execSQL("DROP TABLE IF EXISTS " + Routes.NAME);
        db.execSQL("DROP TABLE IF EXISTS " + OrderedHistories.NAME);
        onCreate(db);
    }

    public LocationDao getLocationDao() {
        return daoSession.getLocationDao();
    }

    public NotificationDao getNotificationDao() {
        return daoSession.getNotificationDao();
    }

    public PaymentDao getPaymentDao() {
        return daoSession.getPaymentDao();
    }

    public ProConDao getProConDao() {
        return daoSession.getProConDao();
    }
}
