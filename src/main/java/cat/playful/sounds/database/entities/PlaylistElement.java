package cat.playful.sounds.database.entities;

import cat.playful.sounds.database.dao.DaoSession;

import org.greenrobot.greendao.DaoException;

/**
 * One entry of the playlist: a sound id and its place in the order. getSound resolves the Sound
 * row through the session the element was loaded or inserted with.
 */
public class PlaylistElement {

    private Long id;
    private String soundId;
    private long sortOrder;

    private Sound sound;
    /**
     * The soundId that sound was loaded for, so a changed soundId loads the row again.
     */
    private transient String soundResolvedKey;
    private transient DaoSession daoSession;

    public PlaylistElement(Long id, String soundId, long sortOrder) {
        this.id = id;
        this.soundId = soundId;
        this.sortOrder = sortOrder;
    }

    /**
     * Called by PlaylistElementDao when the entity is attached.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSoundId() {
        return soundId;
    }

    public void setSoundId(String soundId) {
        this.soundId = soundId;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * To-one relationship, resolved on first access. Null if no sound has this id.
     */
    public Sound getSound() {
        String key = this.soundId;
        if (soundResolvedKey == null || !soundResolvedKey.equals(key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Sound soundNew = daoSession.getSoundDao().load(key);
            synchronized (this) {
                sound = soundNew;
                soundResolvedKey = key;
            }
        }
        return sound;
    }
}
