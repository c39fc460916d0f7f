/*
 * Maps Work objects to the WORK table for greenDAO's AbstractDao, which runs the SQL and calls
 * back into these methods. Properties fixes each column's index, and that order is shared by the
 * CREATE TABLE statement, the cursor offsets in readEntity, and the bind positions, which are
 * index plus one. Booleans are stored as integers 1 and 0, and dates as epoch milliseconds. Keys
 * are Long row ids, written back into the entity after an insert.
 */
package com.ixtafen.colorfit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "WORK".
 */
public class WorkDao extends AbstractDao<Work, Long> {

    public static final String TABLENAME = "WORK";

    /**
     * Properties of entity Work.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The index is the cursor offset within a row, and the final argument is the column name
         * used in queries. Id is the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PatternPath = new Property(1, String.class, "patternPath", false, "PATTERN_PATH");
        public final static Property PaintPath = new Property(2, String.class, "paintPath", false, "PAINT_PATH");
        public final static Property SnapshotPath = new Property(3, String.class, "snapshotPath", false, "SNAPSHOT_PATH");
        public final static Property ThumbPath = new Property(4, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property HasModified = new Property(5, boolean.class, "hasModified", false, "HAS_MODIFIED");
        public final static Property ShowInGallery = new Property(6, boolean.class, "showInGallery", false, "SHOW_IN_GALLERY");
        public final static Property IsGallery = new Property(7, boolean.class, "isGallery", false, "IS_GALLERY");
        public final static Property Show = new Property(8, boolean.class, "show", false, "SHOW");
        public final static Property Lock = new Property(9, boolean.class, "lock", false, "LOCK");
        public final static Property CreatedAt = new Property(10, Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(11, Date.class, "updatedAt", false, "UPDATED_AT");
    }


    public WorkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets repeated calls succeed on a database that already has the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WORK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATTERN_PATH\" TEXT NOT NULL ," + // 1: patternPath
                "\"PAINT_PATH\" TEXT," + // 2: paintPath
                "\"SNAPSHOT_PATH\" TEXT NOT NULL ," + // 3: snapshotPath
                "\"THUMB_PATH\" TEXT," + // 4: thumbPath
                "\"HAS_MODIFIED\" INTEGER NOT NULL ," + // 5: hasModified
                "\"SHOW_IN_GALLERY\" INTEGER NOT NULL ," + // 6: showInGallery
                "\"IS_GALLERY\" INTEGER NOT NULL ," + // 7: isGallery
                "\"SHOW\" INTEGER NOT NULL ," + // 8: show
                "\"LOCK\" INTEGER NOT NULL ," + // 9: lock
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 10: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 11: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORK\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Work entity) {
        // Statements are reused across rows, so clearing stops a skipped null field from keeping
        // the previous row's value; unbound parameters become NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so AUTOINCREMENT assigns the key.
            stmt.bindLong(1, id);
        }
        // Bound without a null check, so patternPath must be non-null before saving.
        stmt.bindString(2, entity.getPatternPath());

        String paintPath = entity.getPaintPath();
        if (paintPath != null) {
            stmt.bindString(3, paintPath);
        }
        stmt.bindString(4, entity.getSnapshotPath());

        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(5, thumbPath);
        }
        // Each flag is stored as 1 or 0; for example, a modified work writes 1 into HAS_MODIFIED.
        stmt.bindLong(6, entity.getHasModified() ? 1L: 0L);
        stmt.bindLong(7, entity.getShowInGallery() ? 1L: 0L);
        stmt.bindLong(8, entity.isGallery() ? 1L: 0L);
        stmt.bindLong(9, entity.getShow() ? 1L: 0L);
        stmt.bindLong(10, entity.getLock() ? 1L: 0L);
        // Dates are stored as milliseconds since the epoch, and readEntity rebuilds them with new
        // Date(millis).
        stmt.bindLong(11, entity.getCreatedAt().getTime());
        stmt.bindLong(12, entity.getUpdatedAt().getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets a cursor carry other columns before this entity's columns; with offset
        // 3, the key is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Work readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because getLong and getString would
        // otherwise turn NULL into 0 or a missing value silently.
        Work entity = new Work(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // patternPath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // paintPath
            cursor.getString(offset + 3), // snapshotPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbPath
            cursor.getShort(offset + 5) != 0, // hasModified
            cursor.getShort(offset + 6) != 0, // showInGallery
            cursor.getShort(offset + 7) != 0, // isGallery
            cursor.getShort(offset + 8) != 0, // show
            cursor.getShort(offset + 9) != 0, // lock
            new Date(cursor.getLong(offset + 10)), // createdAt
            new Date(cursor.getLong(offset + 11)) // updatedAt
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance in place, using the same offsets as the
     * constructor form.
     */
    @Override
    public void readEntity(Cursor cursor, Work entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPatternPath(cursor.getString(offset + 1));
        entity.setPaintPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSnapshotPath(cursor.getString(offset + 3));
        entity.setThumbPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasModified(cursor.getShort(offset + 5) != 0);
        entity.setShowInGallery(cursor.getShort(offset + 6) != 0);
        entity.setGallery(cursor.getShort(offset + 7) != 0);
        entity.setShow(cursor.getShort(offset + 8) != 0);
        entity.setLock(cursor.getShort(offset + 9) != 0);
        entity.setCreatedAt(new Date(cursor.getLong(offset + 10)));
        entity.setUpdatedAt(new Date(cursor.getLong(offset + 11)));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Work entity, long rowId) {
        // Copies SQLite's new row id into the entity, so later updates and deletes address the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Work entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that Work rows may be updated after insertion.
        return true;
    }
    
}
