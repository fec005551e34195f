/*
 * Keeps a repeating main-thread timer that broadcasts to BaoCmsBroadcastReceiver; start commands
 * arm the timer once, and onDestroy cancels it.
 */
package com.elronor.baocms.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 消息提醒服务：运行时每60秒让BaoCmsBroadcastReceiver向网站查询一次新消息
 */
public class BaoCmsService extends Service {

    public static final long INTERVAL = 60 * 1000;

    private Handler handler = new Handler();
    private boolean running;

    private Runnable remind = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent();
            i.setClass(BaoCmsService.this, BaoCmsBroadcastReceiver.class);
            sendBroadcast(i);
            // Reschedules itself after each broadcast, so the chain keeps running until onDestroy
            // removes the pending callback.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands do not add more chains; the first broadcast comes one interval,
        // 60000 ms, after the first start.
        if (!running) {
            running = true;
            handler.postDelayed(remind, INTERVAL);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(remind);
        running = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
