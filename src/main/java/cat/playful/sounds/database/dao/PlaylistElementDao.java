/*
 * Maps PlaylistElement objects to PLAYLIST_ELEMENT rows for greenDAO. The three columns keep one
 * order everywhere: _id, SOUND_ID and SORT_ORDER are property ordinals 0 to 2, statement
 * parameters 1 to 3, and cursor columns offset to offset+2. Changing that order in one place
 * without the others would mix up the columns.
 */
package cat.playful.sounds.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cat.playful.sounds.database.entities.PlaylistElement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAYLIST_ELEMENT". A null id is assigned by SQLite on insert.
 */
public class PlaylistElementDao extends AbstractDao<PlaylistElement, Long> {

    public static final String TABLENAME = "PLAYLIST_ELEMENT";

    public static class Properties {
        /**
         * The ordinal must equal the column's position after the cursor offset. Id is the primary
         * key, stored as "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SoundId = new Property(1, String.class, "soundId", false, "SOUND_ID");
        public final static Property SortOrder = new Property(2, long.class, "sortOrder", false, "SORT_ORDER");
    }

    private final DaoSession daoSession;

    public PlaylistElementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PLAYLIST_ELEMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"SOUND_ID\" TEXT," +
                "\"SORT_ORDER\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlaylistElement entity) {
        // The statement is reused, so old values are cleared first. A null id or soundId leaves
        // its parameter unbound, which SQLite stores as NULL. A NULL _id makes SQLite assign a new
        // rowid.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getSoundId() != null) {
            stmt.bindString(2, entity.getSoundId());
        }
        // SORT_ORDER is NOT NULL and a primitive, so it is always bound.
        stmt.bindLong(3, entity.getSortOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlaylistElement entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(PlaylistElement entity) {
        super.attachEntity(entity);
        // Lets the element resolve its Sound through this session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key instead of 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PlaylistElement readEntity(Cursor cursor, int offset) {
        // With offset 0, column 0 is the id, 1 the soundId and 2 the sortOrder. Only the first two
        // can be NULL.
        return new PlaylistElement(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getLong(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, PlaylistElement entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSoundId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortOrder(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(PlaylistElement entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so an element inserted with a
        // null id gets, for example, id 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlaylistElement entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PlaylistElement entity) {
        // An element that has not been inserted yet has a null id and so no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
