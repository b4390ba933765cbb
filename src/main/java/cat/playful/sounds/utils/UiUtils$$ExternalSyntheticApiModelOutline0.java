/*
 * Declares an empty abstract class with no members in the utils package.
 */
package cat.playful.sounds.utils;

public abstract class /* synthetic */ UiUtils$$ExternalSyntheticApiModelOutline0 {
}
