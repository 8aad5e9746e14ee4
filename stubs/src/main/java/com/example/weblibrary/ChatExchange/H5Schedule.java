// Stand-in for the 53kf web chat SDK written for this project: passes socket events to the SDK page.
package com.example.weblibrary.ChatExchange;

import android.os.Handler;
import android.os.Looper;

import com.example.weblibrary.GlobConfig.Config;

import org.json.JSONObject;

public class H5Schedule {
    private static final H5Schedule INSTANCE = new H5Schedule();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static H5Schedule getInst() {
        return INSTANCE;
    }

    public void ServiceConnect() {
        callPage("javascript:sdkSocket.serviceConnect()");
    }

    public void sendMsgToWeb(JSONObject jsonObject) {
        callPage("javascript:sdkSocket.receiveMsg(" + jsonObject + ")");
    }

    private void callPage(String script) {
        main.post(() -> {
            if (Config.webView != null) Config.webView.loadUrl(script);
        });
    }
}
