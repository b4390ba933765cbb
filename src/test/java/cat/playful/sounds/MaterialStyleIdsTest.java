/*
 * Checks that each style id written by hand in the Material R$style source equals both the
 * compiled R.style field of the same name and the entry name in the resource table Robolectric
 * builds. The test reads that source as plain text, pulls every int constant out with a regex, and
 * makes both comparisons for each one.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written Material R$style (kept out of javac) and the built resource table agree. */
@RunWith(RobolectricTestRunner.class)
public class MaterialStyleIdsTest {

    @Test
    public void everyPinnedStyleIdMatchesTheGeneratedMaterialStyle() throws Exception {
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/com/google/android/material/R$style.java")), StandardCharsets.UTF_8);
        Matcher constant = Pattern.compile("int (\\w+) = (\\d+);").matcher(source);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        while (constant.find()) {
            String name = constant.group(1);
            int pinned = Integer.parseInt(constant.group(2));
            assertEquals(name, pinned, com.google.android.material.R.style.class.getField(name).getInt(null));
            // Resource entry names use dots where Java field names use underscores, so a field
            // named a_b must resolve to the entry a.b.
            assertEquals(name.replace('_', '.'), resources.getResourceEntryName(pinned));
            count++;
        }
        // A fixed count of 23 fails the test if the regex finds more or fewer constants, for
        // example after the file's layout changes.
        assertEquals(23, count);
    }
}
