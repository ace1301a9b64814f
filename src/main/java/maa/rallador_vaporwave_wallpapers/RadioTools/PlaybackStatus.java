package maa.rallador_vaporwave_wallpapers.RadioTools;

/**
 * Player status
 */

public class PlaybackStatus {

    /**
     * Constant Play
     */
    public static final String PLAYING = "PlaybackStatus_PLAYING";

    /**
     * Constant Pause
     */
    public static final String PAUSED = "PlaybackStatus_PAUSED";

    /**
     * Constant Error
     */
    public static final String ERROR = "PlaybackStatus_ERROR";

    /**
     * Constant Idle
     */
    public static final String IDLE = "PlaybackStatus_IDLE";

    /**
     * Constant Loading
     */
    public static final String LOADING = "PlaybackStatus_LOADING";

    /**
     * Constant Stopped
     */
    public static final String STOPPED = "PlaybackStatus_STOPPED";
}
