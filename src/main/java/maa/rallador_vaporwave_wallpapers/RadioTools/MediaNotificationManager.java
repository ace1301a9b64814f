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
import android.os.Looper;

import b.i.h.l_2;
import b.z.y;

import c.g.b.a.e1.c_2;
import c.g.b.a.g1.b0;
import c.g.b.a.j0;
import c.g.b.a.q0;

import k.a.a.b.a_2;

import maa.rallador_vaporwave_wallpapers.MainActivity;
import maa.rallador_vaporwave_wallpapers.R;

/**
 * Media player background notificatiom manager
 */

public class MediaNotificationManager {

    public static final int NOTIFICATION_ID = 555;
    public l_2 notificationManager;
    public RadioService service;

    /**
     * Instantiates a new Media notification manager.
     *
     * @param radioService the radio service
     */
    public MediaNotificationManager(RadioService radioService) {
        service = radioService;
        notificationManager = new l_2(radioService);
    }

    /**
     * Define Media player background notification when the app plays the audio
     *
     * @param con      the con
     * @param player   the player
     * @param icyTitle the icy title
     */
    public void exoPlayerNotification(Context con, q0 player, String icyTitle) {
        String songTitle;
        String finalArtist;
        try {
            songTitle = a_2.b(icyTitle, " - ");
            finalArtist = a_2.a(icyTitle, " - ");
        } catch (Exception e) {
            songTitle = icyTitle.substring(0, icyTitle.indexOf(" - "));
            finalArtist = icyTitle.substring(icyTitle.lastIndexOf(" - ") - 1);
        }
        final String finalTitlesonge = songTitle;
        final String finalTitle = finalArtist;
        // The adapter captures the split title once, so a new stream title needs a fresh call to
        // this method to change the notification text.
        c_2.d_2 mediaDescriptionAdapter = new c_2.d_2() {

            @Override
            public String getCurrentContentTitle(j0 player) {
                return finalTitle;
            }

            @Override
            public String getCurrentContentText(j0 player) {
                return finalTitlesonge;
            }

            @Override
            public Bitmap getCurrentLargeIcon(j0 player, c_2.b_2 callback) {
                // The large icon is decoded from resources on every request and the callback is
                // never used, so the icon never changes.
                return BitmapFactory.decodeResource(service.getResources(),
                        R.drawable.largeicon);
            }

            @Override
            public PendingIntent createCurrentContentIntent(j0 player) {
                Intent intent = new Intent(service, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return PendingIntent.getActivity(
                        service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            @Override
            public String getCurrentSubText(j0 player) {
                return null;
            }

        };

        // Channels only exist from API 26; the id must match the string passed to the notification
        // manager below or nothing is shown.
        if (b0.a >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
            final String PRIMARY_CHANNEL_ID = "PRIMARY_CHANNEL_ID";
            NotificationChannel defaultChannel = new NotificationChannel(PRIMARY_CHANNEL_ID, con.getString(R.string.plaza), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(defaultChannel);
        }
        // A new notification manager is built on every title change, and each one re-applies all
        // settings below.
        c_2 mPlayerNotificationManager = new c_2(con, "PRIMARY_CHANNEL_ID", NOTIFICATION_ID, mediaDescriptionAdapter);
        // Apply the notification settings, refreshing the notification after each change
        if (mPlayerNotificationManager.x) {
            mPlayerNotificationManager.x = false;
            mPlayerNotificationManager.a();
        }
        if (mPlayerNotificationManager.B != 0L) {
            mPlayerNotificationManager.B = 0L;
            mPlayerNotificationManager.a();
        }
        if (mPlayerNotificationManager.C != 0L) {
            mPlayerNotificationManager.C = 0L;
            mPlayerNotificationManager.a();
        }
        if (!mPlayerNotificationManager.E) {
            mPlayerNotificationManager.E = true;
            mPlayerNotificationManager.a();
        }
        if (mPlayerNotificationManager.G != Color.BLACK) {
            mPlayerNotificationManager.G = Color.BLACK;
            mPlayerNotificationManager.a();
        }
        if (!mPlayerNotificationManager.K) {
            mPlayerNotificationManager.K = true;
            mPlayerNotificationManager.a();
        }
        if (mPlayerNotificationManager.J != 2) {
            mPlayerNotificationManager.J = 2;
            mPlayerNotificationManager.a();
        }
        if (!mPlayerNotificationManager.z) {
            mPlayerNotificationManager.z = true;
            mPlayerNotificationManager.a();
        }
        if (!mPlayerNotificationManager.A) {
            mPlayerNotificationManager.A = true;
            mPlayerNotificationManager.a();
        }
        if (mPlayerNotificationManager.H != R.drawable.smallwidth) {
            mPlayerNotificationManager.H = R.drawable.smallwidth;
            mPlayerNotificationManager.a();
        }

        mPlayerNotificationManager.v = new c_2.f_2() {

            // Cancelling the notification stops the whole service, not just playback.
            @Override
            public void onNotificationCancelled(int notificationId) {
                service.stopSelf();
                cancelNotify();
            }

            @Override
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                // A swipe by the user pauses playback before the service is stopped.
                if (dismissedByUser) {
                    player.a(false);
                }
            }

            @Override
            public void onNotificationStarted(int notificationId, Notification notification) {
                // Promoting to foreground here keeps the service alive while audio plays in the
                // background.
                service.startForeground(notificationId, notification);
                if (!mPlayerNotificationManager.E) {
                    mPlayerNotificationManager.E = true;
                    mPlayerNotificationManager.a();
                }
            }

            @Override
            public void onNotificationPosted(int i, Notification notification, boolean b) {

            }
        };

        // Attach the player to the notification; must happen on the main thread
        y.c(Looper.myLooper() == Looper.getMainLooper());
        // The player must run on the main looper, because its listener h is called there.
        y.a(player == null || player.n() == Looper.getMainLooper());
        j0 currentPlayer = mPlayerNotificationManager.q;
        // Reattaching the same player is a no-op; a different one has the listener moved from the
        // old player to the new one.
        if (currentPlayer != player) {
            if (currentPlayer != null) {
                currentPlayer.a(mPlayerNotificationManager.h);
                if (player == null) {
                    mPlayerNotificationManager.a(false);
                }
            }
            mPlayerNotificationManager.q = player;
            if (player != null) {
                // Copies the new player's current state so the first notification reflects it
                // without waiting for an event.
                mPlayerNotificationManager.L = player.d();
                mPlayerNotificationManager.M = player.m();
                player.b(mPlayerNotificationManager.h);
                mPlayerNotificationManager.b();
            }
        }
    }

    /**
     * Cancel background notification
     */
    public void cancelNotify() {
        // Order matters: leave foreground first, then stop playback, then remove the notification
        // by the same id it was posted with.
        service.stopForeground(true);
        service.stop();
        notificationManager.a(NOTIFICATION_ID);
    }

}
