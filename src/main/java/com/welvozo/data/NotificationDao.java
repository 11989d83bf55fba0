/*
 * Converts Notification objects to and from rows. bindValues fills insert and update statements,
 * the two readEntity forms build or refresh objects from a cursor, and the static methods create
 * or drop the table. The six columns keep one order across the DDL, the bind indexes, the cursor
 * offsets and the Properties ordinals.
 */
package com.welvozo.data;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvozo.data.poco.Notification;

/**
 * Maps Notification entities to the NOTIFICATION table. "_id" holds the server's notification id,
 * so insertOrReplace keeps one row per notification.
 */
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    public NotificationDao(DaoConfig config) {
        super(config);
    }

    public NotificationDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    /**
     * Passing ifNotExists as true skips creation quietly when the table already exists.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IS_READ\" INTEGER," + // 1: IsRead
                "\"TIME_STAMP\" REAL," + // 2: TimeStamp
                "\"BODY\" TEXT," + // 3: Body
                "\"TYPE\" INTEGER," + // 4: Type
                "\"PRIORITY\" INTEGER);"); // 5: Priority
    }

    /**
     * Passing ifExists as true keeps the drop from failing when the table is absent.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Notification entity) {
        // Clearing first keeps values bound for an earlier entity out of columns that this one
        // leaves null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Boolean IsRead = entity.getIsRead();
        if (IsRead != null) {
            // SQLite has no boolean type, so IsRead is stored as 1 for true and 0 for false; a
            // null leaves the column NULL.
            stmt.bindLong(2, IsRead ? 1L : 0L);
        }

        Double TimeStamp = entity.getTimeStamp();
        if (TimeStamp != null) {
            stmt.bindDouble(3, TimeStamp);
        }

        String Body = entity.getBody();
        if (Body != null) {
            stmt.bindString(4, Body);
        }

        Integer Type = entity.getType();
        if (Type != null) {
            stmt.bindLong(5, Type);
        }

        Integer Priority = entity.getPriority();
        if (Priority != null) {
            stmt.bindLong(6, Priority);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // IS_READ reads back as true for any nonzero value and as false for 0; a NULL stays null
        // rather than becoming false.
        Notification entity = new Notification( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // IsRead
                cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // TimeStamp
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Body
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // Type
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // Priority
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Refreshes an existing object in place with the same null handling and column offsets as
        // the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsRead(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setTimeStamp(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPriority(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    /**
     * Called after insert with SQLite's row id. When the entity already carried an id, that id was
     * bound as the key, so the row id equals it and setId changes nothing.
     */
    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity and for an entity that has no id yet.
     */
    @Override
    public Long getKey(Notification entity) {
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
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the cursor offsets; Id is flagged as the primary key and maps to
         * the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IsRead = new Property(1, Boolean.class, "IsRead", false, "IS_READ");
        public final static Property TimeStamp = new Property(2, Double.class, "TimeStamp", false, "TIME_STAMP");
        public final static Property Body = new Property(3, String.class, "Body", false, "BODY");
        public final static Property Type = new Property(4, Integer.class, "Type", false, "TYPE");
        public final static Property Priority = new Property(5, Integer.class, "Priority", false, "PRIORITY");
    }

}
