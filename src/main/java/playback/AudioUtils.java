package playback;

/**
 * The ad's sound level.
 */
public final class AudioUtils {

    /**
     * The player's volume when its sound is on: full.
     */
    private static final float VOLUME = 1.0f;

    private AudioUtils() {
    }

    public static float getVolume() {
        return VOLUME;
    }
}
