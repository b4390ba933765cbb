package cat.playful.sounds.utils;

/**
 * Wraps an exception that was caught and handled, so it can be logged to Crashlytics with a
 * message that tells where it happened.
 */
public class CaughtException extends Exception {

    public CaughtException(String message, Throwable cause) {
        super(message, cause);
    }
}
