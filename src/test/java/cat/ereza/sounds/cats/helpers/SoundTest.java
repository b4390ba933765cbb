package cat.ereza.sounds.cats.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The older version's sound entry: one sound per name, in hash-based sets as in equals. */
public class SoundTest {

    @Test
    public void aSoundWithOnlyTheNameFindsTheFullEntryInASet() {
        Set<Sound> sounds = new HashSet<Sound>();
        sounds.add(new Sound("meow", 1, 2, 3, new Date()));

        assertTrue(sounds.contains(new Sound("meow")));
        sounds.add(new Sound("meow"));
        assertEquals(1, sounds.size());
    }
}
