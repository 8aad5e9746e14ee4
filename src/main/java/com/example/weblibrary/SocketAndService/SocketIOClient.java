/*
 * Holds one Socket.IO client behind getInst. startExecutor builds the socket with Config.arg in
 * its query, registers the listener fields and connects; closeSocket unregisters those same
 * instances and disconnects. Connect and disconnect events keep isConnected and
 * Config.isSocketConnected in step, and a connect also notifies H5Schedule. Server messages on
 * "com_eiisys_sdk" are passed to H5Schedule as JSONObjects, and send emits on that same event
 * name.
 */
package com.example.weblibrary.SocketAndService;

import android.util.Log;

import com.example.weblibrary.ChatExchange.H5Schedule;
import com.example.weblibrary.GlobConfig.Config;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

/**
 * Socket管理类
 */
public class SocketIOClient {
    public static SocketIOClient mainEngine;

    public Socket socket;
    private boolean isConnected = false;

    Emitter.Listener connectListener;

    /**
     * Created lazily on the first call, then shared by every caller.
     */
    public static SocketIOClient getInst() {
        if (mainEngine == null) {
            mainEngine = new SocketIOClient();
        }
        return mainEngine;
    }

    /**
     * Only send takes this lock, and only around the emit.
     */
    private Object lock = new Object();

    public boolean send(Object data) {

        // The emit happens only after onConnect has set isConnected and only while a socket
        // exists; the method returns false on every path.
        if (isConnected) {
            synchronized (lock) {
                if (socket != null) {
                    socket.emit("com_eiisys_sdk", data);
                }
            }
        }
        return false;
    }

    /**
     * 开启Socket
     */
    public void startExecutor(final String addr) {
        try {
            IO.Options options = new IO.Options();
            options.transports = new String[]{"websocket"};//设置为优先WebSocket连接
            options.reconnection = true;//设置为断网要重新连接
            // The base address comes from the app.chatSocket system property when it is set,
            // otherwise from the built-in default.
            socket = IO.socket(System.getProperty("app.chatSocket", "https://sdk-socket.example") + "/?srv=kfsdk&arg=" + Config.arg + "&EIO=3&transport=websocket");
            options.reconnectionDelay = 1*1000;//设置重新连接的延迟
            options.timeout = 500;//设置超时（毫秒）

            connectListener = new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                }
            };
            // The listeners are fields rather than inline objects, so closeSocket can remove these
            // exact instances with off.
            socket.on("connect", onConnect);
            socket.on("disconnect", onDisconnect);
            socket.on("connect_error", onConnectError);
            socket.on("connect_timeout", onConnectTimeoutError);
            socket.on("reconnect", reConnection);
            socket.on("com_eiisys_sdk", receiveMsg);
            socket.connect();
        } catch (Exception e) {
            Log.i("创建Socket失败",e.getLocalizedMessage());
        }
    }

    public void closeSocket() {
        if (socket != null) {
            socket.off("connect", onConnect);
            socket.off("disconnect", onDisconnect);
            socket.off("connect_error", onConnectError);
            socket.off("connect_timeout", onConnectTimeoutError);
            socket.off("reconnect", reConnection);
            socket.off("com_eiisys_sdk", receiveMsg);
            socket.disconnect();
        }
    }

    //断开连接
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Config.isSocketConnected = false;
            Log.i("socket断开连接", "call:onDisconnect");
            // A disconnect clears both flags, whereas the connect-error listener below clears only
            // Config.isSocketConnected.
            isConnected = false;
        }
    };

    //连接失败
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Config.isSocketConnected = false;
            Log.i("socket连接失败", "call:onConnectError");
        }
    };

    //连接超时
    private Emitter.Listener onConnectTimeoutError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("socket连接超时", "call:onConnectTimeoutError");
        }
    };

    //开启连接
    private Emitter.Listener onConnect=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            isConnected = true;
            Config.isSocketConnected = true;
            Log.i("socket连接成功","call:connect");
            // Runs after both connection flags have been set to true.
            H5Schedule.getInst().ServiceConnect();
        }
    };

    //重新连接
    private Emitter.Listener reConnection = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("socket重新连接", "call:reConnection");
        }
    };

    //接收来自服务端的消息
    private Emitter.Listener receiveMsg = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            //解析后台传来的数据，向前端传数据
            for(Object data:args){
                // All arguments are logged before any of them is forwarded.
                Log.i("Java后端发来的数据",data.toString());
            }
            for(Object obj:args){
                // Each argument is cast to JSONObject; any other type throws ClassCastException
                // here and stops forwarding of the remaining arguments.
                JSONObject jsonObject=(JSONObject)obj;
                H5Schedule.getInst().sendMsgToWeb(jsonObject);
            }
        }
    };
}
