/*
 * Drives RadioService against the local test station. Before each test, StreamServer.start opens
 * the station if it is not already listening and a fresh service is built. After each test,
 * StreamServer.release frees the player and waits for the metadata threads to end. The tests check
 * the statuses posted on the default EventBus, the player's state, the media notification's song
 * and artist, audio focus handling, the main screen's play button and the radio fragment's views.
 * Every wait goes through TestServer.await, which advances the main looper while it polls, so
 * callbacks posted to it get to run.
 */
package maa.rallador_vaporwave_wallpapers.RadioTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ListenerSet;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.rallador.fragments.RadioFragment;
import app.rallador.fragments.RecentFragmentTest;
import maa.rallador_vaporwave_wallpapers.MainActivity;
import maa.rallador_vaporwave_wallpapers.R;
import maa.rallador_vaporwave_wallpapers.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * Records every String posted on the default EventBus, in the order it arrives, so a test can
     * check which status came first. The list is copy-on-write so the test thread can read it
     * while posts add to it.
     */
    public static class Statuses {
        public final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(String status) {
            seen.add(status);
        }
    }

    /**
     * Rebuilt before every test; StreamServer.release uses its player afterwards.
     */
    public RadioService radio;

    @Before
    public void startStation() throws Exception {
        // Returns at once when the socket is already open, so every test shares one server.
        StreamServer.start();
        radio = Robolectric.buildService(RadioService.class).create().get();
    }

    @After
    public void stopTheRadio() throws Exception {
        // Must run even when a test fails, or a late stream title could land in the next test's
        // notification.
        StreamServer.release(radio);
    }

    @Test
    public void playLoadsThenPlaysPausesResumesAndNotifiesTheTitle() throws Exception {
        Statuses statuses = new Statuses();
        EventBus.getDefault().register(statuses);
        try {
            // The same call toggles playback: the first starts the stream, the second pauses it,
            // the third resumes it.
            radio.playOrPause(RadioManager.STREAM_URL, false);
            TestServer.await(() -> statuses.seen.contains(PlaybackStatus.PLAYING));
            // LOADING has to be the very first status, ahead of PLAYING.
            assertEquals(PlaybackStatus.LOADING, statuses.seen.get(0));
            assertTrue(radio.isPlaying());

            radio.playOrPause(RadioManager.STREAM_URL, false);
            TestServer.await(() -> statuses.seen.contains(PlaybackStatus.PAUSED));
            assertFalse(radio.isPlaying());
            radio.playOrPause(RadioManager.STREAM_URL, false);
            TestServer.await(radio::isPlaying);

            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is posted asynchronously, so it is awaited rather than read once.
            TestServer.await(() -> shadowOf(notifications).getNotification(MediaNotificationManager.NOTIFICATION_ID) != null);
            Notification shown = shadowOf(notifications).getNotification(MediaNotificationManager.NOTIFICATION_ID);
            // The song is the text and the artist the title, of whichever of the two titles is on.
            String song = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            String artist = shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            // The station sends its second title twenty 50 ms blocks after the first, so either
            // title may be current here; the pair is rebuilt as "song - artist" and matched
            // against both.
            assertTrue(Arrays.asList(StreamServer.TITLES).contains(song + " - " + artist));
        } finally {
            EventBus.getDefault().unregister(statuses);
        }
    }

    /**
     * Reads the player's private listener set by reflection, to count how many listeners are
     * registered.
     */
    static int playerListeners(RadioService radio) {
        return ((ListenerSet<?>) ReflectionHelpers.getField(radio.exoPlayer, "listeners")).size();
    }

    @Test
    public void anotherStationNotifiesItsOwnTitlesThroughOneNotificationManager() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // OTHER_URL ends in /other, for which the station announces OTHER_TITLES instead of
        // TITLES.
        radio.playOrPause(StreamServer.OTHER_URL, false);
        TestServer.await(() -> shadowOf(notifications).getNotification(MediaNotificationManager.NOTIFICATION_ID) != null);
        // Counted after the first notification, then compared once the second title has arrived.
        int listeners = playerListeners(radio);
        // "Pastel Sky" comes from the second OTHER_TITLES entry, so seeing it proves a later title
        // reached the same notification id.
        TestServer.await(() -> "Pastel Sky".equals(String.valueOf(shadowOf(notifications)
                .getNotification(MediaNotificationManager.NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertEquals("Vapor Club", shadowOf(notifications).getNotification(MediaNotificationManager.NOTIFICATION_ID)
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A title change must not add player listeners, and the player must not have dropped back
        // to idle.
        assertEquals(listeners, playerListeners(radio));
        assertNotEquals(Player.STATE_IDLE, radio.exoPlayer.getPlaybackState());
    }

    @Test
    public void aShortFocusLossPausesAndKeepsTheFocusForItsReturn() throws Exception {
        radio.playOrPause(RadioManager.STREAM_URL, false);
        TestServer.await(radio::isPlaying);
        // A transient loss should only pause playback.
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        TestServer.await(() -> PlaybackStatus.PAUSED.equals(radio.getStatus()));
        // No abandoned listener means the focus request is still held, so the gain below can
        // resume play.
        assertEquals(null, shadowOf(radio.audioManager).getLastAbandonedAudioFocusListener());
        radio.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        TestServer.await(radio::isPlaying);
    }

    @Test
    public void mainScreenButtonFollowsTheStreamAfterTheIntro() throws Exception {
        // Every MediaPlayer source reports a 500 ms duration and no preparation delay, so such a
        // clip can finish within the one second the looper is advanced below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Binding RadioService from the activity returns this test's binder, so the screen drives
        // the same service the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.playButton.getVisibility());

        // Advances the main looper's clock by one second, running whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestServer.await(radio::isPlaying);
        TestServer.await(() -> activity.playButton.getVisibility() == View.VISIBLE);
        // Once the stream plays, the progress bar is hidden and the button shown.
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // A click pauses the stream; the button stays visible so play can be pressed again.
        activity.playButton.performClick();
        TestServer.await(() -> !radio.isPlaying());
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
    }

    @Test
    public void radioFragmentShowsSongAndArtistOfEachTitleAndSetsTheVolume() throws Exception {
        RadioFragment fragment = new RadioFragment();
        RecentFragmentTest.host(fragment);
        // The first station title "Midnight Drive - Neon Tapes" is shown split into song and
        // artist.
        TestServer.await(() -> "Midnight Drive".equals(fragment.songView.getText().toString()));
        assertEquals("Neon Tapes", fragment.artistView.getText().toString());
        TestServer.await(() -> "Palm Arcade".equals(fragment.songView.getText().toString()));
        assertEquals("Chrome Waves", fragment.artistView.getText().toString());

        ((SeekBar) fragment.getView().findViewById(R.id.seekvolume)).setProgress(3);
        assertEquals(3, fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void radioFragmentStopsReadingTitlesWithItsView() throws Exception {
        RadioFragment fragment = new RadioFragment();
        RecentFragmentTest.host(fragment);
        TestServer.await(() -> "Midnight Drive".equals(fragment.songView.getText().toString()));
        // The fragment is removed before the stream is released; idling then runs any pending
        // posts, and the song text must not move on to the second title.
        fragment.requireFragmentManager().beginTransaction().remove(fragment).commitNow();
        StreamServer.release(radio);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Midnight Drive", fragment.songView.getText().toString());
    }
}
