package cat.playful.sounds.data;

import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.SoundDao;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.utils.SoundStringComparator;
import cat.playful.sounds.utils.UiUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Gets the sounds to show from the database, sorted by their localized name.
 */
public class SoundsObtainer {

    /**
     * Returns a mutable list of database entities. With a query, a sound stays only if every
     * space-separated word of the query occurs in its name plus its search string, ignoring case,
     * accents and punctuation. A null query keeps every sound.
     */
    public static List<Sound> getSounds(String query, boolean favoritesOnly) {
        QueryBuilder<Sound> queryBuilder = DatabaseHelper.getHelper().getDaoSession().getSoundDao().queryBuilder();
        if (favoritesOnly) {
            queryBuilder.where(SoundDao.Properties.Favorite.eq(true));
        }
        List<Sound> sounds = queryBuilder.list();

        if (query != null) {
            String[] words = UiUtils.removeDiacriticalMarksAndStrangeCharacters(query).split(" ");
            Iterator<Sound> iterator = sounds.iterator();
            while (iterator.hasNext()) {
                Sound sound = iterator.next();
                String text = UiUtils.removeDiacriticalMarksAndStrangeCharacters(
                        SoundsApplication.getInstance().getString(sound.getStringResourceId()) + " " +
                        SoundsApplication.getInstance().getString(sound.getSearchStringResourceId()));
                for (String word : words) {
                    if (!text.contains(word)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        // The cached names may be from another language, so they are computed again.
        SoundStringComparator.resetCompared();
        Collections.sort(sounds, new SoundStringComparator<Sound>());
        return sounds;
    }
}
