/*
 * Builds the radio's playback notification again each time a new stream title arrives.
 * exoPlayerNotification splits the title, wraps the two parts in a description adapter and creates
 * a low-importance channel on Android O and later. It then detaches the previous manager and
 * attaches a new one to the player. The listener keeps the service in the foreground on each post.
 * When the notification is cancelled outside a replacement, the listener stops the service and
 * calls cancelNotify.
 */
package maa.rallador_vaporwave_wallpapers.RadioTools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.util.Util;

import org.apache.commons.lang3.StringUtils;

import maa.rallador_vaporwave_wallpapers.MainActivity;
import maa.rallador_vaporwave_wallpapers.R;

/**
 * Media player background notificatiom manager
 */

public class MediaNotificationManager {

    /**
     * The same id is given to the builder and to cancelNotify, so cancelNotify removes the
     * notification the manager posted.
     */
    public static final int NOTIFICATION_ID = 555;
    public NotificationManagerCompat notificationManager;
    public RadioService service;
    /** The manager of the latest title; the one before it is detached from the player. */
    public PlayerNotificationManager playerNotificationManager;
    /**
     * Read by every listener this object creates; it is true only while the previous manager is
     * being detached.
     */
    public boolean replacing;

    /**
     * Instantiates a new Media notification manager.
     *
     * @param radioService the radio service
     */
    public MediaNotificationManager(RadioService radioService) {
        service = radioService;
        notificationManager = NotificationManagerCompat.from(radioService);
    }

    /**
     * Define Media player background notification when the app plays the audio
     *
     * @param con      the con
     * @param player   the player
     * @param icyTitle the icy title
     */
    public void exoPlayerNotification(Context con, Player player, String icyTitle) {
        String songTitle;
        String finalArtist;
        try {
            // Splits at the first " - ": "Artist - Song" gives songTitle "Artist" and finalArtist
            // "Song"; with no separator the whole string lands in songTitle and finalArtist is
            // empty.
            songTitle = StringUtils.substringBefore(icyTitle, " - ");
            finalArtist = StringUtils.substringAfter(icyTitle, " - ");
        } catch (Exception e) {
            songTitle = icyTitle.substring(0, icyTitle.indexOf(" - "));
            finalArtist = icyTitle.substring(icyTitle.lastIndexOf(" - ") - 1);
        }
        final String finalTitlesonge = songTitle;
        final String finalTitle = finalArtist;
        PlayerNotificationManager.MediaDescriptionAdapter mediaDescriptionAdapter = new PlayerNotificationManager.MediaDescriptionAdapter() {

            @Override
            public String getCurrentContentTitle(Player player) {
                // Content title is the text after the separator, so "Artist - Song" shows "Song"
                // as title and "Artist" as text.
                return finalTitle;
            }

            @Override
            public String getCurrentContentText(Player player) {
                return finalTitlesonge;
            }

            @Override
            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                // The icon is returned directly, so the callback is never used and the resource is
                // decoded on each call.
                return BitmapFactory.decodeResource(service.getResources(),
                        R.drawable.largeicon);
            }

            @Override
            public PendingIntent createCurrentContentIntent(Player player) {
                Intent intent = new Intent(service, MainActivity.class);
                // These flags bring an existing MainActivity to the front instead of stacking a
                // new one; FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return PendingIntent.getActivity(
                        service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            @Override
            public String getCurrentSubText(Player player) {
                return null;
            }

        };

        if (Util.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
            // This id must match the channel string passed to the builder below, or posts on O and
            // later have no channel.
            final String PRIMARY_CHANNEL_ID = "PRIMARY_CHANNEL_ID";
            NotificationChannel defaultChannel = new NotificationChannel(PRIMARY_CHANNEL_ID, con.getString(R.string.plaza), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(defaultChannel);
        }
        PlayerNotificationManager.NotificationListener notificationListener = new PlayerNotificationManager.NotificationListener() {

            // Has no override marker; the two-argument callback calls it after its own checks.
            public void onNotificationCancelled(int notificationId) {
                service.stopSelf();
                cancelNotify();
            }

            @Override
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                // Detaching the previous title's manager cancels its notification, not the radio.
                if (replacing) {
                    return;
                }
                // A swipe by the user also pauses the player before the service is stopped.
                if (dismissedByUser) {
                    player.setPlayWhenReady(false);
                }
                onNotificationCancelled(notificationId);
            }

            // Called on every post, so each new title's notification keeps the service in the
            // foreground.
            public void onNotificationStarted(int notificationId, Notification notification) {
                service.startForeground(notificationId, notification);
            }

            @Override
            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                onNotificationStarted(notificationId, notification);

            }
        };

        if (playerNotificationManager != null) {
            // The flag is set only around setPlayer(null), so the cancel callback of the old
            // manager returns early instead of stopping the service.
            replacing = true;
            playerNotificationManager.setPlayer(null);
            replacing = false;
        }
        PlayerNotificationManager manager = new PlayerNotificationManager.Builder(con, NOTIFICATION_ID, "PRIMARY_CHANNEL_ID", mediaDescriptionAdapter)
                .setNotificationListener(notificationListener).build();
        // Only play/pause and stop remain as buttons, since a live stream has no track to skip or
        // seek.
        manager.setUseNextAction(false);
        manager.setUsePreviousAction(false);
        manager.setUseFastForwardAction(false);
        manager.setUseRewindAction(false);
        manager.setColorized(true);
        manager.setColor(Color.BLACK);
        manager.setPriority(NotificationCompat.PRIORITY_MAX);
        manager.setUsePlayPauseActions(true);
        manager.setUseStopAction(true);
        manager.setSmallIcon(R.drawable.smallwidth);

        // Attach the player to the notification; must happen on the main thread, where the player
        // runs
        manager.setPlayer(player);
        // Kept so the next title can detach this manager before building its replacement.
        playerNotificationManager = manager;
    }

    /**
     * Cancel background notification
     */
    public void cancelNotify() {
        // Leaves the foreground state and removes its notification first, then stops playback,
        // which also gives up audio focus and the Wi-Fi lock.
        service.stopForeground(true);
        service.stop();
        notificationManager.cancel(NOTIFICATION_ID);
    }

}
