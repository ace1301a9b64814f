package maa.rallador_vaporwave_wallpapers.RadioTools;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Media player service for backgound audio
 */

public class RadioService extends Service implements AudioManager.OnAudioFocusChangeListener, Player.Listener {

    public final IBinder iBinder = new RadioService.LocalBinder();
    /**
     * The Exo player.
     */
    public ExoPlayer exoPlayer;
    /**
     * The Audio manager.
     */
    public AudioManager audioManager;
    /**
     * The Notification manager.
     */
    public MediaNotificationManager notificationManager;
    /**
     * The Stream url.
     */
    public String streamUrl;
    /**
     * The Status.
     */
    public String status;
    /**
     * The Wifi lock.
     */
    public WifiManager.WifiLock wifiLock;
    public boolean serviceInUse = false; // boolean to check if service is running
    public int isFirstTime = 0;

    /**
     * Instantiates a new Radio service.
     */
    public RadioService() {
    }

    /**
     * On create.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        //Get the Audio Manager for all the Audio Focus
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = new MediaNotificationManager(this);
        // A full Wi-Fi lock keeps the network up for streaming while the screen is off; it is
        // taken in play() and dropped in pause() and stop().
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");
        DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(this);

        //Get the ExoPlayer status
        Context context = getApplicationContext();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        Looper looper = Util.getCurrentOrMainLooper();
        DefaultAnalyticsCollector analyticsCollector = new DefaultAnalyticsCollector(Clock.DEFAULT);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);

        // The player runs on the main looper, where the notification code expects it.
        exoPlayer = new ExoPlayer.Builder(context, renderersFactory).setBandwidthMeter(bandwidthMeter).setLoadControl(loadControl)
                .setTrackSelector(trackSelector).setAnalyticsCollector(analyticsCollector).setLooper(looper).build();
        // This service receives player events such as state changes and errors.
        exoPlayer.addListener(this); // Listener

        // Register the BecomingNoisy Action

        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        status = PlaybackStatus.IDLE;
    }

    /**
     * on Destroy.
     */
    @Override
    public void onDestroy() {
        /*
         *   Release the Player
         * */
        pause();
        // Release the player
        exoPlayer.release();

        // Removes this service as a listener before the final stop so no state callbacks arrive
        // during teardown.
        this.exoPlayer.removeListener(this);
        this.exoPlayer.setPlayWhenReady(false);


        stopService(new Intent(this, RadioService.class)); // Stop service


        /*
         *
         * Release the notification
         * */
        notificationManager.cancelNotify();

        /*
         *   Unregister the receiver
         */
        unregisterReceiver(becomingNoisyReceiver);
        super.onDestroy();

    }

    /**
     * Becoming noisy action bc.
     */
    public BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Pause the playback
            pause();
        }
    };

    /**
     * On Player State changed.
     *
     * @param playWhenReady the play when ready
     * @param playbackState the playback state
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // Any other state, including idle, maps to IDLE.
            case Player.STATE_BUFFERING:
                status = PlaybackStatus.LOADING;
                break;
            case Player.STATE_ENDED:
                status = PlaybackStatus.STOPPED;
                break;
            case Player.STATE_READY:
                status = playWhenReady ?
                        PlaybackStatus.PLAYING :
                        PlaybackStatus.PAUSED;
                break;
            default:
                status = PlaybackStatus.IDLE;
                break;
        }

        // Every non-idle state change starts a new metadata read of the playing stream.
        if (!status.equals(PlaybackStatus.IDLE)) {
            Uri uri = Uri.parse(streamUrl);
            OnNewMetadataListener metadataListener = new OnNewMetadataListener() {
                @Override
                public void onNewStreamTitle(String source, String title) {
                    notificationManager.exoPlayerNotification(getApplicationContext(), exoPlayer, title);
                }

                @Override
                public void onNewHeaders(String source, List<String> name, List<String> description, List<String> genre, List<String> bitrate, List<String> url) {

                }
            };
            // The metadata reader is a lazily created singleton shared by every call.
            AudiostreamMetadataManager metadataReader = AudiostreamMetadataManager.getInstance();
            metadataReader.setUri(uri);
            // The listener is replaced on each call, so only the newest one receives stream
            // titles.
            metadataReader.setOnNewMetadataListener(metadataListener);
            metadataReader.setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER);
            metadataReader.start();
        }
        // post the status continuosly presence of the player
        EventBus.getDefault().post(status);
    }

    /**
     * On task removed.
     *
     * @param rootIntent the root intent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // When the app is swiped away from recents, playback stops and the notification is
        // removed.
        this.exoPlayer.stop();
        notificationManager.cancelNotify();
    }

    /**
     * Play.
     *
     * @param streamURl the stream u rl
     */
    public void play(String streamURl) {
        streamUrl = streamURl;
        // The Wi-Fi lock is acquired only if it is not already held, so repeated play() calls do
        // not stack acquisitions.
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        String userAgent = Util.getUserAgent(getApplicationContext(), "rssreadernk");
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        Uri uri = Uri.parse(streamUrl);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The source checks whether to go on loading every 1048576 bytes (1 MiB).
        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1048576)
                .createMediaSource(MediaItem.fromUri(uri));

        // Any earlier media source is released when the new one replaces it.
        exoPlayer.setMediaSource(audioSource);
        exoPlayer.prepare();
        // Start playback
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Stop.
     */
    public void stop() {

        exoPlayer.stop();
        // Stop gives up audio focus, so another focus change is needed to play again.
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }


    /**
     * Wifi lock release.
     */
    private void wifiLockRelease() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Gets Mediaplayer status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }


    /**
     * Check if is playing.
     *
     * @return the boolean
     */
    public boolean isPlaying() {
        // Only the PLAYING status counts; a paused or loading stream returns false.
        return status.equals(PlaybackStatus.PLAYING);

    }

    /**
     * On audio focus change.
     *
     * @param focusChange the focus change
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {

            case AudioManager.AUDIOFOCUS_LOSS:

                // Lostfocus for a long time
                stop();

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                // Lostfocus for short time

                pauseToPlay();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                // Lostfocus for short time

                if (isPlaying()) exoPlayer.setVolume(0.1f); // lower the volume

                break;
            case AudioManager.AUDIOFOCUS_GAIN:

                // Full focus sets the volume to 0.8 rather than 1.0, then restarts the stream from
                // streamUrl.
                this.exoPlayer.setVolume(0.8f); // restore low volume
                resume();

                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:

                // Gained focus for a short time

                this.exoPlayer.setPlayWhenReady(true); // resume playback
                // A transient gain restores full volume and resumes without re-preparing the
                // stream.
                this.exoPlayer.setVolume(1.0f); // restore volume

                break;
            default:

                //Other scenarios
        }
    }

    /**
     * On bind i binder.
     *
     * @param intent the intent
     * @return the i binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        serviceInUse = true;
        return iBinder;
    }

    /**
     * Local Binder
     */
    public class LocalBinder extends Binder {

        /**
         * Get service radio service.
         *
         * @return the radio service
         */
        public RadioService getService() {
            return RadioService.this;
        }

    }

    /**
     * On start command int.
     *
     * @param intent  the intent
     * @param flags   the flags
     * @param startId the start id
     * @return the int
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //Request audio focus
        if (TextUtils.isEmpty(intent.getAction())) {
            // 2 -> Service.START_NOT_STICKY
            // request Android to not recreate the service if it kills it due to low memory
            return 2;
        }
        // If focus is refused, playback is stopped at once.
        if (audioManager.requestAudioFocus(
                this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) !=
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            stop();
        }
        // 2 -> Service.START_NOT_STICKY
        // request Android to not recreate the service if it kills it due to low memory
        return 2;
    }

    /**
     * On AudioTracks changed.
     *
     * @param trackGroups     the track groups
     * @param trackSelections the track selections
     */
    @Override
    public void onTracksChanged(Tracks tracks) {

    }



    /**
     * On loading changed.
     *
     * @param isLoading the is loading
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * On playback parameters changed.
     *
     * @param playbackParameters the playback parameters
     */
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    /**
     * On Player error.
     *
     * @param error the error
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        // Errors are posted as the ERROR status without changing the status field, so getStatus()
        // still shows the last state.
        EventBus.getDefault().post(PlaybackStatus.ERROR);
    }

    /**
     * On position discontinuity.
     *
     * @param reason the reason
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    /**
     * On rebind.
     *
     * @param intent the intent
     */
    @Override
    public void onRebind(Intent intent) {
        serviceInUse = true;
    }

    /**
     * On repeat mode changed.
     *
     * @param repeatMode the repeat mode
     */
    public void onRepeatModeChanged(int repeatMode) {
    }

    /**
     * On seek processed.
     */
    public void onSeekProcessed() {
    }

    /**
     * On shuffle mode enabled changed.
     *
     * @param shuffleModeEnabled the shuffle mode enabled
     */
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    /**
     * On unbind boolean.
     *
     * @param intent the intent
     * @return the boolean
     */
    @Override
    public boolean onUnbind(Intent intent) {
        serviceInUse = false;
        // An idle service stops itself once the last client unbinds; a playing one keeps running.
        if (status.equals(PlaybackStatus.IDLE)) {
            stopSelf();
        }
        return super.onUnbind(intent);
    }

/*
 *
 *Actions on player
 *
 */

    /**
     * Pause.
     */
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }

    /**
     * Pause to play.
     */
    public void pauseToPlay() {
        if (isPlaying()) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Play or pause.
     *
     * @param streamURl the stream u rl
     * @param isNew     the is new
     */
    public void playOrPause(String streamURl, boolean isNew) {
        String mUrl = streamURl;
        // The same URL toggles pause and play unless isNew forces a restart; a different URL
        // pauses the current stream and plays the new one.
        if (streamUrl != null && streamUrl.equals(streamURl) && !isNew) {
            if (isPlaying()) {
                pause();
                return;
            }
            mUrl = streamUrl;
        } else if (isPlaying()) {
            pause();
        }
        play(mUrl);

    }

    /**
     * Resume.
     */
    public void resume() {

        // Resuming always re-prepares the stream from the start, since a live stream has no
        // position to keep; it does nothing if nothing was played yet.
        if (streamUrl != null) {

            play(streamUrl);

        }
    }


}
