/*
 * Ties the four DAO tables to one SQLiteDatabase at schema version 1. The static helpers create or
 * drop every table in the same order. The constructor registers each DAO class so sessions get its
 * config. newSession opens a DaoSession on the same database and config map, with a session
 * identity scope unless another scope is given.
 */
package com.welvozo.data;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the greenDAO schema: creates and drops the DAO tables and opens sessions on one
 * database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, this can run on a database that already has some of these tables.
        LocationDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        PaymentDao.createTable(db, ifNotExists);
        ProConDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        LocationDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        PaymentDao.dropTable(db, ifExists);
        ProConDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(LocationDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(PaymentDao.class);
        registerDaoClass(ProConDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
