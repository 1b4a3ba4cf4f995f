package com.altazo.reader.radio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * One manager for the app: binds RadioService and passes playOrPause calls to it. A call made
 * before the service is connected is kept and run on connection.
 */
public class RadioManager {

    private static RadioManager instance;

    private final Context context;
    private RadioService service;
    private boolean bound;
    private String pendingUrl;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A host that does not run the service (Robolectric by default) connects with null.
            if (!(binder instanceof RadioService.LocalBinder))
                return;
            service = ((RadioService.LocalBinder) binder).getService();
            if (pendingUrl != null) {
                service.playOrPause(pendingUrl);
                pendingUrl = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private RadioManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RadioManager with(Context context) {
        if (instance == null)
            instance = new RadioManager(context);
        return instance;
    }

    public void bind() {
        if (bound)
            return;
        bound = context.bindService(new Intent(context, RadioService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        if (!bound)
            return;
        context.unbindService(connection);
        bound = false;
        service = null;
    }

    /**
     * Same URL while playing pauses, same URL while paused resumes, another URL stops the current
     * stream and plays the new one.
     */
    public void playOrPause(String url) {
        if (service != null) {
            service.playOrPause(url);
        } else {
            pendingUrl = url;
            bind();
        }
    }
}
