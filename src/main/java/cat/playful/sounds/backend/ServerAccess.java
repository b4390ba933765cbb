package cat.playful.sounds.backend;

import android.util.Log;

import cat.playful.sounds.BuildConfig;
import cat.playful.sounds.database.entities.Sound;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the popularity server. Its answer keeps the old version's protocol: "id|plays" entries
 * joined by ";", most played first, or "ERROR".
 */
public class ServerAccess {

    private static final String TAG = "ServerAccess";
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Blocks on the network, so it must run off the main thread. Returns the sounds in the server's
     * order, each with only its id and popularity set, or null when the request fails.
     */
    public static List<Sound> getPopularSounds() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BuildConfig.POPULAR_SOUNDS_URL).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Popular sounds request answered " + connection.getResponseCode());
                return null;
            }
            StringBuilder body = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    body.append(line);
                }
            }
            return parsePopularSounds(body.toString());
        } catch (Exception e) {
            Log.w(TAG, "Popular sounds request failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * "a|12;b|5" gives a (12) then b (5), "" an empty list and "ERROR" null. An entry without a
     * numeric play count throws, which getPopularSounds takes as a failed request.
     */
    static List<Sound> parsePopularSounds(String body) {
        if (body.equals("ERROR")) {
            return null;
        }
        List<Sound> sounds = new ArrayList<>();
        if (body.isEmpty()) {
            return sounds;
        }
        for (String entry : body.split(";")) {
            // The separator is a literal "|", escaped for the regular expression.
            String[] idAndPlays = entry.split("\\|");
            Sound sound = new Sound();
            sound.setId(idAndPlays[0]);
            sound.setPopularity(Integer.parseInt(idAndPlays[1]));
            sounds.add(sound);
        }
        return sounds;
    }
}
