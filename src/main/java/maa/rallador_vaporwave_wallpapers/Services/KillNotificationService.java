/*
 * A started service that cannot be bound and that only logs its lifecycle, apart from cancelling
 * notification id 1 when the app's task is removed from recents.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

@SuppressLint("Registered")
public class KillNotificationService extends  Service {
    static Boolean isServiceStarted=false;
    public KillNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("VYKAL","onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("VYKAL","onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("VYKAL","onStartCommand()");
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("VYKAL","onLowMemory()");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
       // Set only here, after the notification has been cancelled.
       isServiceStarted=true;
    }

}
