/*
 * Binds RadioService to the given context on demand and forwards playback calls to the bound
 * instance. A playOrPause made while no service is connected is stored, binding starts, and
 * onServiceConnected replays it once the binder arrives. Until then isPlaying answers false and
 * pause does nothing. The bound flag guards bind and unbind, so repeated calls neither bind twice
 * nor unbind a connection that was never made.
 */
package maa.rallador_vaporwave_wallpapers.RadioTools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds RadioService for an activity and hands the player calls on to it. A call made before the
 * service is connected is carried out once it is.
 */
public class RadioManager {
    /** The radio stream; the system property radio.stream points it elsewhere. */
    public static final String STREAM_URL = System.getProperty("radio.stream", "http://203.0.113.10:9090/160mp3");

    public final Context context;
    public RadioService service;
    /**
     * Only the latest waiting request survives: two calls before the connection leave just the
     * second. It is cleared once replayed.
     */
    private String pendingUrl;
    private boolean pendingIsNew;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((RadioService.LocalBinder) binder).getService();
            if (pendingUrl != null) {
                service.playOrPause(pendingUrl, pendingIsNew);
                pendingUrl = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public RadioManager(Context context) {
        this.context = context;
    }

    public void playOrPause(String streamUrl, boolean isNew) {
        if (service == null) {
            pendingUrl = streamUrl;
            pendingIsNew = isNew;
            bind();
        } else {
            service.playOrPause(streamUrl, isNew);
        }
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public void bind() {
        if (!bound) {
            // The flag takes bindService's result, so a failed bind leaves it false and the next
            // playOrPause tries again.
            bound = context.bindService(new Intent(context, RadioService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
