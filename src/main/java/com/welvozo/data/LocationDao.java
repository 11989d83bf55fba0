/*
 * Binds Location fields into greenDAO's insert and update statements and reads them back from
 * query cursors, and holds the CREATE and DROP SQL for the table. One fixed column order is shared
 * by the DDL, the 1-based bind indexes, the 0-based cursor offsets and the Properties ordinals, so
 * adding or moving a column means changing all four together.
 */
package com.welvozo.data;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvozo.data.poco.Location;

/**
 * Maps Location entities to the LOCATION table, keyed by the SQLite row id held in "_id".
 */
public class LocationDao extends AbstractDao<Location, Long> {

    public static final String TABLENAME = "LOCATION";

    public LocationDao(DaoConfig config) {
        super(config);
    }

    public LocationDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    /**
     * With ifNotExists true the statement runs quietly against a database that already has the
     * table; with false SQLite fails if it exists.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY it aliases SQLite's rowid, so an insert with no id
        // bound gets the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_ID\" INTEGER," + // 1: ServerId
                "\"TYPE\" INTEGER," + // 2: Type
                "\"NAME\" TEXT," + // 3: Name
                "\"LATITUDE\" REAL," + // 4: Latitude
                "\"LONGITUDE\" REAL," + // 5: Longitude
                "\"CREATED\" REAL," + // 6: Created
                "\"ICON\" TEXT," + // 7: Icon
                "\"ADDRESS\" TEXT);"); // 8: Address
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Location entity) {
        // Statements are reused, so earlier bindings are cleared first; any field skipped below
        // because it is null is then written as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound and SQLite picks the key; a set id makes the insert use
            // exactly that row id.
            stmt.bindLong(1, id);
        }

        Integer ServerId = entity.getServerId();
        if (ServerId != null) {
            stmt.bindLong(2, ServerId);
        }

        Integer Type = entity.getType();
        if (Type != null) {
            stmt.bindLong(3, Type);
        }

        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(4, Name);
        }

        Double Latitude = entity.getLatitude();
        if (Latitude != null) {
            stmt.bindDouble(5, Latitude);
        }

        Double Longitude = entity.getLongitude();
        if (Longitude != null) {
            stmt.bindDouble(6, Longitude);
        }

        Double Created = entity.getCreated();
        if (Created != null) {
            stmt.bindDouble(7, Created);
        }

        String Icon = entity.getIcon();
        if (Icon != null) {
            stmt.bindString(8, Icon);
        }

        String Address = entity.getAddress();
        if (Address != null) {
            stmt.bindString(9, Address);
        }
    }

    /**
     * offset shifts every column index for cursors where this entity's columns do not start at
     * position zero.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Each column is checked with isNull first, so a NULL comes back as null rather than as 0 or
     * 0.0 from the primitive getters.
     */
    @Override
    public Location readEntity(Cursor cursor, int offset) {
        Location entity = new Location( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // ServerId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // Type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Name
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // Latitude
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // Longitude
                cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // Created
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Icon
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // Address
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity in place from the same columns, for refreshing
     * an object rather than building a new one.
     */
    @Override
    public void readEntity(Cursor cursor, Location entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setCreated(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * Copies the row id SQLite assigned back into the entity, so after the first insert into a
     * new, empty table getId returns 1.
     */
    @Override
    protected Long updateKeyAfterInsert(Location entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(Location entity) {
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
     * Properties of entity Location.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the 0-based ordinal matching the cursor offset, and the last is
         * the column name QueryBuilder writes into SQL, so Type.eq(1) becomes a condition on TYPE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, Integer.class, "ServerId", false, "SERVER_ID");
        public final static Property Type = new Property(2, Integer.class, "Type", false, "TYPE");
        public final static Property Name = new Property(3, String.class, "Name", false, "NAME");
        public final static Property Latitude = new Property(4, Double.class, "Latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, Double.class, "Longitude", false, "LONGITUDE");
        public final static Property Created = new Property(6, Double.class, "Created", false, "CREATED");
        public final static Property Icon = new Property(7, String.class, "Icon", false, "ICON");
        public final static Property Address = new Property(8, String.class, "Address", false, "ADDRESS");
    }

}
