/*
 * Maps Payment objects to and from rows of the PAYMENT table through the hooks that greenDAO's
 * AbstractDao calls when it inserts, loads and updates them. Four things must agree on column
 * order: the order in createTable, the 1-based bind positions in bindValues, the 0-based cursor
 * offsets in both readEntity overloads, and the ordinals in Properties. That order is id first,
 * then AMOUNT, then TIME_STAMP.
 */
package com.welvozo.data;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvozo.data.poco.Payment;

public class PaymentDao extends AbstractDao<Payment, Long> {

    public static final String TABLENAME = "PAYMENT";

    public PaymentDao(DaoConfig config) {
        super(config);
    }

    public PaymentDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAYMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"AMOUNT\" INTEGER," + // 1: Amount
                "\"TIME_STAMP\" REAL);"); // 2: TimeStamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAYMENT\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Payment entity) {
        // Each null field below is skipped rather than bound, so clearing first is what makes it
        // NULL instead of a value left over from an earlier binding of this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer Amount = entity.getAmount();
        if (Amount != null) {
            stmt.bindLong(2, Amount);
        }

        Double TimeStamp = entity.getTimeStamp();
        if (TimeStamp != null) {
            stmt.bindDouble(3, TimeStamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Payment readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull first, because getLong, getInt and getDouble return
        // primitives and cannot give back null.
        Payment entity = new Payment( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // Amount
                cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2) // TimeStamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Payment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTimeStamp(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Payment entity, long rowId) {
        // Called with the rowid SQLite assigned on insert, so the caller's object carries its new
        // key. For example, a Payment inserted with a null id into an empty table comes back with
        // id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Payment entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity Payment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's ordinal and matches the cursor offsets in
         * readEntity, and true marks Id as the primary key. "id" is the Java property name and
         * "_id" the column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Amount = new Property(1, Integer.class, "Amount", false, "AMOUNT");
        public final static Property TimeStamp = new Property(2, Double.class, "TimeStamp", false, "TIME_STAMP");
    }

}
