/*
 * Opens the app's SQLite database through greenDAO and keeps a single DaoSession over it in a
 * static field. init builds the helper and must run first: getHelper returns null until then.
 */
package cat.playful.sounds.database;

import android.content.Context;

import cat.playful.sounds.database.dao.DaoSession;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.dao.SoundDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Holds the one database session of the app. SoundsApplication calls init before any component
 * runs, so getHelper needs no Context.
 */
public class DatabaseHelper {

    private static final String DATABASE_NAME = "sounds-db";
    private static final int SCHEMA_VERSION = 1;

    private static DatabaseHelper helper;

    private final DaoSession daoSession;

    private DatabaseHelper(Context context) {
        Database db = new OpenHelper(context).getWritableDb();
        // With the Session identity scope, loading the same row twice through this session gives
        // back the same entity object.
        daoSession = new DaoSession(db, IdentityScopeType.Session);
    }

    public static void init(Context context) {
        // Each call opens a new writable database and replaces the previous helper.
        helper = new DatabaseHelper(context);
    }

    public static DatabaseHelper getHelper() {
        return helper;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    private static class OpenHelper extends DatabaseOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // On a new database file, this creates the sound and playlist element tables.
            SoundDao.createTable(db, false);
            PlaylistElementDao.createTable(db, false);
        }
    }
}
