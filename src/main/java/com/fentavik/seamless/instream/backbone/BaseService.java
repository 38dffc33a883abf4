/*
 * Runs a background HandlerThread for the service and feeds each Message it receives to the
 * subclass's handleProcess, with msg.obj cast to a map. onCreate creates the thread, looper and
 * handler in that order. onDestroy quits the looper, so messages not yet handled are dropped. The
 * binder returned to clients comes from the subclass when the service is constructed.
 */
package com.fentavik.seamless.instream.backbone;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

public abstract class BaseService extends Service {

    protected volatile Looper looper = null;
    protected volatile BaseHandler handler = null;

    private IBinder binder = null;

    public BaseService(String name) {
        // This runs before subclass field initializers, so getServiceBinder must not depend on
        // subclass fields.
        this.binder = getServiceBinder();
    }

    protected abstract IBinder getServiceBinder();

    public abstract void handleProcess(int what, Map<String, Object> data);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service if it is killed; the intent itself is not
        // processed.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread("Base Service");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new BaseHandler(looper);
    }

    @Override
    public void onDestroy() {
        looper.quit();
    }

    protected class BaseHandler extends Handler {
        public BaseHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a Map<String, Object> or null; anything else throws
            // ClassCastException on the handler thread.
            handleProcess(msg.what, (Map<String, Object>) msg.obj);
        }

    }
}
