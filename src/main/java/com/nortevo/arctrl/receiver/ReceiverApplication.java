/*
 * Application subclass whose onCreate installs an UncaughtHandler as the process-wide default
 * exception handler, giving it the application context and the handler that was installed before
 * it. The two public fields hold shared objects for other components; nothing here sets them.
 */
package com.nortevo.arctrl.receiver;

import android.app.Application;
import android.content.Context;

import unnamed.CodecSupport;
import unnamed.OutputController;
import unnamed.UncaughtHandler;

public final class ReceiverApplication extends Application {
    public OutputController outputController;
    public ReceiverPlayerActivity playerActivity;

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        // Install the crash logger once per process
        synchronized (CodecSupport.class) {
            if (!CodecSupport.crashLoggerInstalled) {
                CodecSupport.crashLoggerInstalled = true;
                Context applicationContext = getApplicationContext();
                Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(applicationContext, previousHandler));
                return;
            }
        }
    }
}
