/*
 * A started service whose only work is restarting the shared socket: each onStartCommand closes
 * and reopens it on a new thread. onBind returns null, so binding yields no interface. onDestroy
 * only logs and does not close the socket.
 */
package com.example.weblibrary.SocketAndService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.example.weblibrary.GlobConfig.Config;

public class SocketService extends Service {
    @Override
    public void onCreate() {
        Log.i("服务是否开启","开启");
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("onStartCommant","onStartCommant");
        // Socket setup runs off the main thread. Each start command closes the previous socket
        // before startExecutor replaces it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SocketIOClient.getInst().closeSocket();
                SocketIOClient. getInst().startExecutor(Config.SocketAddress);
            }
        }).start();

        // Returns Service's default start mode for this intent.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        Log.i("服务是否关闭","关闭");
        super.onDestroy();
    }
}
