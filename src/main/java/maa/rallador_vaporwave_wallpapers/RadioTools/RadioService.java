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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import b.z.y;

import c.g.b.a.b1.e0;
import c.g.b.a.b1.u;
import c.g.b.a.d1.d_2;
import c.g.b.a.d1.k_2;
import c.g.b.a.f1.e_2;
import c.g.b.a.f1.m_2;
import c.g.b.a.g0;
import c.g.b.a.g1.b0;
import c.g.b.a.g1.l_2;
import c.g.b.a.h0;
import c.g.b.a.j0;
import c.g.b.a.k0;
import c.g.b.a.p;
import c.g.b.a.q0;
import c.g.b.a.r;
import c.g.b.a.r0;
import c.g.b.a.s;
import c.g.b.a.s0.a_2;
import c.g.b.a.w0.a.b_2;
import c.l.a.c_2;

import i.w;

import java.util.Collections;
import java.util.List;

/**
 * Media player service for backgound audio
 */

public class RadioService extends Service implements AudioManager.OnAudioFocusChangeListener, j0.b_2 {

    public final IBinder iBinder = new RadioService.LocalBinder();
    /**
     * The Exo player.
     */
    public q0 exoPlayer;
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
        d_2 BANDWIDTH_METER = new d_2();

        //Get the ExoPlayer status
        Context context = getApplicationContext();
        r renderersFactory = new r(context);
        p loadControl = new p();
        Looper looper = b0.a();
        a_2.a_3 factory = new a_2.a_3();
        e_2 trackSelector = y.a(context);

        // The player runs on the looper from b0.a(); the notification code later asserts that this
        // is the main looper.
        exoPlayer = new q0(context, renderersFactory, BANDWIDTH_METER, loadControl, null, trackSelector, factory, looper);
        exoPlayer.p();
        // This service receives player events such as state changes and errors.
        exoPlayer.c_4.b(this); // Listener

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
        exoPlayer.p();
        exoPlayer.n.a();
        exoPlayer.c_4.o();

        TextureView textureView = exoPlayer.t;
        if (textureView != null) {
            // Clear the surface texture listener only if it is still the player's own
            if (textureView.getSurfaceTextureListener() != exoPlayer.e) {
                l_2.d("SimpleExoPlayer",
                        "SurfaceTextureListener already unset or replaced.");
            } else {
                exoPlayer.t.setSurfaceTextureListener(null);
            }
            exoPlayer.t = null;
        }

        SurfaceHolder surfaceHolder = exoPlayer.s;
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(exoPlayer.e);
            exoPlayer.s = null;
        }

        Surface surface = exoPlayer.q;
        if (surface != null) {
            // The surface is released only when the player created it itself.
            if (exoPlayer.r) {
                surface.release();
            }
            exoPlayer.q = null;
        }

        u mediaSource = exoPlayer.A;
        if (mediaSource != null) {
            a_2 mAnalyticsCollector = exoPlayer.m;
            ((c.g.b.a.b1.l_2) mediaSource).a(mAnalyticsCollector);
            exoPlayer.A = null;
        }

        // The player's wake lock is released only if it is still held.
        if (exoPlayer.E) {
            c.g.b.a.g1.u wakeLock = exoPlayer.D;
            y.a(wakeLock);
            wakeLock.b(0);
            exoPlayer.E = false;
        }

        e_2 trackSelector = exoPlayer.l;
        a_2 mAnalyticsCollector = exoPlayer.m;
        ((c.g.b.a.f1.l_2) trackSelector).c_4.a(mAnalyticsCollector); // listener remove


        Collections.emptyList();
        // Removes this service as a listener before the final stop so no state callbacks arrive
        // during teardown.
        this.exoPlayer.a(this);
        this.exoPlayer.a(false);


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
            // 2, 3 and 4 are the player's buffering, ready and ended states; any other value,
            // including idle, maps to IDLE.
            case 2: // buffering
                status = PlaybackStatus.LOADING;
                break;
            case 4: // ended
                status = PlaybackStatus.STOPPED;
                break;
            case 3: // ready
                status = playWhenReady ?
                        PlaybackStatus.PLAYING :
                        PlaybackStatus.PAUSED;
                break;
            default:
                status = PlaybackStatus.IDLE;
                break;
        }

        // Every non-idle state change starts a new metadata read of a fixed stream URI, not of
        // streamUrl, so the notification title may come from a different station.
        if (!status.equals(PlaybackStatus.IDLE)) {
            Uri uri = Uri.parse("http://203.0.113.10:9090/160mp3");
            c_2 metadataListener = new c_2() {
                @Override
                public void onNewStreamTitle(String source, String title) {
                    notificationManager.exoPlayerNotification(getApplicationContext(), exoPlayer, title);
                }

                @Override
                public void onNewHeaders(String source, List<String> firstHeaders, List<String> secondHeaders, List<String> thirdHeaders, List<String> fourthHeaders, List<String> fifthHeaders) {

                }
            };
            // The metadata reader is a lazily created singleton shared by every call.
            if (c.l.a.a_2.f == null) {
                c.l.a.a_2.f = new c.l.a.a_2();
            }
            c.l.a.a_2 metadataReader = c.l.a.a_2.f;
            metadataReader.a(uri);
            // The listener is replaced on each call, so only the newest one receives stream
            // titles.
            metadataReader.d = metadataListener;
            metadataReader.e = c.l.a.e_2.WINDOWS_MEDIA_PLAYER.b;
            metadataReader.a();
        }
        // post the status continuosly presence of the player
        k.b.a.c_2.b().a(status);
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
        this.exoPlayer.b(false);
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
        String userAgent = b0.a(getApplicationContext(), "rssreadernk");
        c.g.b.a.w0.a.b_2 dataSourceFactory = new c.g.b.a.w0.a.b_2(new w(new w.b_2()), userAgent, null);
        m_2 loadErrorHandlingPolicy = new m_2();
        Uri uri = Uri.parse(streamUrl);
        c.g.b.a.x0.e_2 extractorsFactory = new c.g.b.a.x0.e_2();
        // 1048576 bytes (1 MiB) is passed to the source as a buffer or interval size, per the
        // library.
        c.g.b.a.b1.l_2 audioSource = new c.g.b.a.b1.r(uri, dataSourceFactory, extractorsFactory, loadErrorHandlingPolicy, null, 1048576, null, null);

        q0 player = this.exoPlayer;
        player.p();
        u mediaSource = player.A;
        // Any earlier media source is released and its analytics listener removed before the new
        // one replaces it.
        if (mediaSource != null) {
            a_2 mAnalyticsCollector = player.m;
            ((c.g.b.a.b1.l_2) mediaSource).a(mAnalyticsCollector);
            a_2 defaultPlaybackSessionManager = player.m;
            defaultPlaybackSessionManager.g();
        }
        player.A = audioSource;
        q0 player2 = this.exoPlayer;
        Handler mainHandler = player2.d;
        a_2 mAnalyticsCollector2 = player2.m;
        audioSource.c_4.a(mainHandler, mAnalyticsCollector2);
        boolean playWhenReady = player2.d();
        int playerCommand = player2.n.b(playWhenReady);
        player2.a(player2.d(), playerCommand);
        c.g.b.a.w exoPlayerImpl = player2.c_4;
        // Resets position and state (both true) and moves the player to buffering (2) before the
        // source is prepared.
        g0 playbackInfo = exoPlayerImpl.a(true, true, 2);
        exoPlayerImpl.o = true;
        exoPlayerImpl.n++;
        // Queues the new source to the playback thread; the counter incremented above marks this
        // prepare as pending.
        exoPlayerImpl.e.h.a.obtainMessage(0, 1, 1, audioSource).sendToTarget();
        exoPlayerImpl.a(playbackInfo, false, 4, 1, false);
        // Start playback
        exoPlayer.a(true);
    }

    /**
     * Stop.
     */
    public void stop() {

        exoPlayer.b(false);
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
    public void a(r0 timeline, Object manifest, int reason) {
        k0.a(this, timeline, manifest, reason);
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

                if (isPlaying()) pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                // Lostfocus for short time

                if (isPlaying()) exoPlayer.a(0.1f); // lower the volume

                break;
            case AudioManager.AUDIOFOCUS_GAIN:

                // Full focus sets the volume to 0.8 rather than 1.0, then restarts the stream from
                // streamUrl.
                this.exoPlayer.a(0.8f); // restore low volume
                resume();

                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:

                // Gained focus for a short time

                this.exoPlayer.a(true); // resume playback
                // A transient gain restores full volume and resumes without re-preparing the
                // stream.
                this.exoPlayer.a(1.0f); // restore volume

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
    public void onTracksChanged(e0 trackGroups, k_2 trackSelections) {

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
    public void onPlaybackParametersChanged(h0 playbackParameters) {
    }

    /**
     * On Player error.
     *
     * @param error the error
     */
    @Override
    public void onPlayerError(s error) {
        // Errors are posted as the ERROR status without changing the status field, so getStatus()
        // still shows the last state.
        k.b.a.c_2.b().a(PlaybackStatus.ERROR);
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
    @Override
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
        exoPlayer.a(false);
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }

    /**
     * Pause to play.
     */
    public void pauseToPlay() {
        if (isPlaying()) {
            exoPlayer.a(false);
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
