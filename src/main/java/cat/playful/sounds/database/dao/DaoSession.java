/*
 * Builds one DAO per entity over a shared Database. Each DAO gets its own DaoConfig with the
 * caller's identity scope type, and registering them ties each entity class to its DAO inside this
 * session.
 */
package cat.playful.sounds.database.dao;

import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity over the same database.
 */
public class DaoSession extends AbstractDaoSession {

    private final SoundDao soundDao;
    private final PlaylistElementDao playlistElementDao;

    public DaoSession(Database db, IdentityScopeType type) {
        super(db);

        // A DaoConfig reads the table and column metadata from the DAO class, so each entity needs
        // its own config.
        DaoConfig soundDaoConfig = new DaoConfig(db, SoundDao.class);
        soundDaoConfig.initIdentityScope(type);
        DaoConfig playlistElementDaoConfig = new DaoConfig(db, PlaylistElementDao.class);
        playlistElementDaoConfig.initIdentityScope(type);

        soundDao = new SoundDao(soundDaoConfig, this);
        playlistElementDao = new PlaylistElementDao(playlistElementDaoConfig, this);

        // Registration lets the session's generic calls, such as insert(entity), find the DAO from
        // the entity's class.
        registerDao(Sound.class, soundDao);
        registerDao(PlaylistElement.class, playlistElementDao);
    }

    public SoundDao getSoundDao() {
        return soundDao;
    }

    public PlaylistElementDao getPlaylistElementDao() {
        return playlistElementDao;
    }
}
