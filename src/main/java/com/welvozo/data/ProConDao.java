/*
 * Maps ProCon objects to rows of the PRO_CON table through greenDAO AbstractDao hooks, in the same
 * shape as PaymentDao but with nine columns. Their order in createTable, the 1-based bind
 * positions, the 0-based cursor offsets and the Properties ordinals must all match. COMMENT and
 * COMMENT_TYPE are NOT NULL and are written and read without null checks. The two flags are stored
 * as integer 1 or 0.
 */
package com.welvozo.data;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welvozo.data.poco.ProCon;

public class ProConDao extends AbstractDao<ProCon, Long> {

    public static final String TABLENAME = "PRO_CON";

    public ProConDao(DaoConfig config) {
        super(config);
    }

    public ProConDao(DaoConfig config, DaoSession session) {
        super(config, session);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The NOT NULL constraints on COMMENT and COMMENT_TYPE make SQLite reject a row lacking
        // them instead of storing NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PRO_CON\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COMMENT\" TEXT NOT NULL ," + // 1: Comment
                "\"COMMENT_TYPE\" INTEGER NOT NULL ," + // 2: CommentType
                "\"SERVER_ID\" INTEGER," + // 3: ServerId
                "\"IS_SYNCED\" INTEGER," + // 4: IsSynced
                "\"IS_READ\" INTEGER," + // 5: IsRead
                "\"RESPONSE\" TEXT," + // 6: Response
                "\"CREATED\" REAL," + // 7: Created
                "\"RESPONSE_TIME_STAMP\" REAL);"); // 8: ResponseTimeStamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRO_CON\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProCon entity) {
        // Nullable fields below are skipped when null, so it is this clearing that leaves their
        // slots as SQL NULL rather than holding values from a previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Comment must be non-null, because Android's bindString throws IllegalArgumentException
        // for null and the column is NOT NULL anyway. CommentType is a primitive int, so it is
        // always bound.
        stmt.bindString(2, entity.getComment());
        stmt.bindLong(3, entity.getCommentType());

        Integer ServerId = entity.getServerId();
        if (ServerId != null) {
            stmt.bindLong(4, ServerId);
        }

        Boolean IsSynced = entity.getIsSynced();
        if (IsSynced != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any non-zero value back into
            // true; a stored 2, for example, reads as true.
            stmt.bindLong(5, IsSynced ? 1L : 0L);
        }

        Boolean IsRead = entity.getIsRead();
        if (IsRead != null) {
            stmt.bindLong(6, IsRead ? 1L : 0L);
        }

        String Response = entity.getResponse();
        if (Response != null) {
            stmt.bindString(7, Response);
        }

        Double Created = entity.getCreated();
        if (Created != null) {
            stmt.bindDouble(8, Created);
        }

        Double ResponseTimeStamp = entity.getResponseTimeStamp();
        if (ResponseTimeStamp != null) {
            stmt.bindDouble(9, ResponseTimeStamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProCon readEntity(Cursor cursor, int offset) {
        // Comment and CommentType are read without isNull checks because their columns are NOT
        // NULL. Every other column is checked, since the Cursor getters return primitives and not
        // null.
        ProCon entity = new ProCon( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // Comment
                cursor.getInt(offset + 2), // CommentType
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // ServerId
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // IsSynced
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // IsRead
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Response
                cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // Created
                cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8) // ResponseTimeStamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProCon entity, int offset) {
        // Uses the same column mapping as the constructor-based overload, but refills an existing
        // instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComment(cursor.getString(offset + 1));
        entity.setCommentType(cursor.getInt(offset + 2));
        entity.setServerId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // getShort(...) != 0 maps the stored 1/0 back to a Boolean, while NULL stays null so an
        // unknown state stays distinct from false.
        entity.setIsSynced(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setResponse(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreated(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setResponseTimeStamp(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(ProCon entity, long rowId) {
        // Writes the rowid SQLite assigned on insert back into the entity, so a ProCon inserted
        // with a null id comes back carrying its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProCon entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write keys back into ProCon instances, for example after
        // a bulk insert.
        return true;
    }

    /**
     * Properties of entity ProCon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, matching the offsets in
         * readEntity, and only Id has the primary-key flag set. CommentType uses int.class,
         * mirroring the primitive field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Comment = new Property(1, String.class, "Comment", false, "COMMENT");
        public final static Property CommentType = new Property(2, int.class, "CommentType", false, "COMMENT_TYPE");
        public final static Property ServerId = new Property(3, Integer.class, "ServerId", false, "SERVER_ID");
        public final static Property IsSynced = new Property(4, Boolean.class, "IsSynced", false, "IS_SYNCED");
        public final static Property IsRead = new Property(5, Boolean.class, "IsRead", false, "IS_READ");
        public final static Property Response = new Property(6, String.class, "Response", false, "RESPONSE");
        public final static Property Created = new Property(7, Double.class, "Created", false, "CREATED");
        public final static Property ResponseTimeStamp = new Property(8, Double.class, "ResponseTimeStamp", false, "RESPONSE_TIME_STAMP");
    }

}
