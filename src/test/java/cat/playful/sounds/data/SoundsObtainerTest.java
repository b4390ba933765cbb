/*
 * Tests how SoundsObtainer.getSounds filters the stored sounds by query words and by the favorite
 * flag, and how SoundStringComparator orders sounds. The expected counts and id lists depend on
 * the sounds stored in the database.
 */
package cat.playful.sounds.data;

import static org.junit.Assert.assertEquals;

import cat.playful.sounds.R;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.SoundDao;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.utils.SoundStringComparator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundsObtainerTest {

    /**
     * Maps sounds to their ids in order, so a whole ordered result can be checked with a single
     * equals.
     */
    private static List<String> ids(List<Sound> sounds) {
        List<String> ids = new ArrayList<>();
        for (Sound sound : sounds) {
            ids.add(sound.getId());
        }
        return ids;
    }

    @Test
    public void queryKeepsSoundsWithEveryWordInNameOrSearchWords() {
        // Case and accents are ignored; "kitten" is also part of "Kittens"
        assertEquals(9, SoundsObtainer.getSounds("KÍTTEN", false).size());
        // A word found only in the search strings
        assertEquals(16, SoundsObtainer.getSounds("furious", false).size());
        // Every word must match, and the result stays sorted by name
        assertEquals(List.of("angry_cat_01", "angry_cat_10", "angry_cat_11", "angry_cat_12", "angry_cat_13",
                "angry_cat_14", "angry_cat_15"), ids(SoundsObtainer.getSounds("angry 1", false)));
    }

    @Test
    public void favoritesOnlyKeepsFavoritesBeforeTheQuery() {
        // The favorite flag is written through the DAO, so getSounds reads it back from the
        // database.
        SoundDao dao = DatabaseHelper.getHelper().getDaoSession().getSoundDao();
        for (String id : List.of("purring_1", "kitten_2")) {
            Sound sound = dao.load(id);
            sound.setFavorite(true);
            dao.update(sound);
        }

        // A null query applies no word filter, so both favorites come back; with kitten only
        // kitten_2 is left, because the favorite filter runs first.
        assertEquals(List.of("kitten_2", "purring_1"), ids(SoundsObtainer.getSounds(null, true)));
        assertEquals(List.of("kitten_2"), ids(SoundsObtainer.getSounds("kitten", true)));
    }

    @Test
    public void bonusSoundsSortAfterAllOthers() {
        SoundDao dao = DatabaseHelper.getHelper().getDaoSession().getSoundDao();
        // This sound is built in memory only; its id is never stored in the database.
        Sound bonus = new Sound("zzzz_bonus", null, false, 0);
        // A name that would sort first
        bonus.setStringResourceId(R.string.sound_angry_cat_01);
        List<Sound> sounds = new ArrayList<>(List.of(bonus, dao.load("wild_cat"), dao.load("angry_cat_02")));

        sounds.sort(new SoundStringComparator<>());

        // Although it has the same name string as angry_cat_01, the bonus sound must sort after
        // wild_cat, at the very end.
        assertEquals(List.of("angry_cat_02", "wild_cat", "zzzz_bonus"), ids(sounds));
    }
}
