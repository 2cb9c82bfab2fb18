package com.nortevo.arctrl.arglasslib3dof;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the glasses vendor's SDK service process (the vendor runtime is not bundled). It
 * registers the default X1 routes and reports READY when started and STOPPED when destroyed,
 * which is what OneCooperativeDeviceRuntime waits for.
 */
public final class X1SdkService extends Service {
    static final String ACTION_READY = "com.example.arctrl.arglasslib3dof.X1_SERVICE_READY";
    static final String ACTION_STOPPED = "com.example.arctrl.arglasslib3dof.X1_SERVICE_STOPPED";

    private final IBinder binder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        X1DefaultClients.start(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Library3DoF", "X1 SDK service started broker=" + (intent != null ? intent.getStringExtra("one_usb_broker") : null));
        sendBroadcast(new Intent(ACTION_READY).setPackage(getPackageName()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        X1DefaultClients.stop(this);
        sendBroadcast(new Intent(ACTION_STOPPED).setPackage(getPackageName()));
        super.onDestroy();
    }
}
