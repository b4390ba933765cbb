/*
 * Maps Sound entities to the SOUND table for greenDAO. createTable defines the columns, bindValues
 * writes an entity into a statement's positional parameters, and readEntity fills an entity from a
 * cursor row starting at a given offset. The key is the string stored in ID, not the SQLite rowid.
 * Column order must agree across the Properties ordinals, the CREATE statement, the 1-based bind
 * indexes and the 0-based cursor offsets.
 */
package cat.playful.sounds.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cat.playful.sounds.database.entities.Sound;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SOUND". The key is the sound id, so rows are loaded by the same string that
 * names the sound's resources.
 */
public class SoundDao extends AbstractDao<Sound, String> {

    public static final String TABLENAME = "SOUND";

    public static class Properties {
        /**
         * Each ordinal is the cursor offset from the row start, and the bind index is ordinal plus
         * one. For example, NumberOfPlays has ordinal 4, so it is bound at index 5 and read at
         * offset + 4.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property VideoUrl = new Property(1, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property Favorite = new Property(2, boolean.class, "favorite", false, "FAVORITE");
        public final static Property IsNew = new Property(3, boolean.class, "isNew", false, "IS_NEW");
        public final static Property NumberOfPlays = new Property(4, long.class, "numberOfPlays", false, "NUMBER_OF_PLAYS");
    }

    public SoundDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "SOUND", so calling
        // it when the table already exists does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SOUND\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," +
                "\"VIDEO_URL\" TEXT," +
                "\"FAVORITE\" INTEGER NOT NULL ," +
                "\"IS_NEW\" INTEGER NOT NULL ," +
                "\"NUMBER_OF_PLAYS\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Sound entity) {
        // Clearing first means an id or videoUrl that is null and left unbound becomes SQL NULL,
        // not a value left over from an earlier use of the same statement. An unbound ID breaks
        // the NOT NULL primary key, so a Sound needs its id before insert.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindString(1, entity.getId());
        }
        if (entity.getVideoUrl() != null) {
            stmt.bindString(2, entity.getVideoUrl());
        }
        // Booleans are stored as 1 or 0 in the NOT NULL INTEGER columns.
        stmt.bindLong(3, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(4, entity.isNew() ? 1L : 0L);
        stmt.bindLong(5, entity.getNumberOfPlays());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Sound entity) {
        // Wraps the platform statement so both overloads share the one binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the ID column at the given offset, or null when that column is NULL.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public Sound readEntity(Cursor cursor, int offset) {
        Sound entity = new Sound();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Sound entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setVideoUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Any non-zero value reads as true, which matches the 1 and 0 that bindValues writes.
        entity.setFavorite(cursor.getShort(offset + 2) != 0);
        entity.setNew(cursor.getShort(offset + 3) != 0);
        entity.setNumberOfPlays(cursor.getLong(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(Sound entity, long rowId) {
        // The rowid is ignored because the key is the id the caller already set.
        return entity.getId();
    }

    @Override
    public String getKey(Sound entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Sound entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update(), which rewrites the non-key columns of the row whose ID matches the
        // entity's id.
        return true;
    }
}
