/*
 * Bridge object for WebView JavaScript: the page can close the hosting Activity, save one string
 * under the preference key "js", and read that string back, with storage going through
 * ConfigManager.
 */
package com.lorlara.pxjs.module.customservice;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

public class JSAndroid {

    private Context context;

    private ConfigManager configManager;

    public JSAndroid(Context mContext) {
        this.context = mContext;
    }

    @JavascriptInterface
    public void openAndroid(String data) {
        // The data argument is ignored; the call only finishes the screen when the context is an
        // Activity.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public void writeData(String data) {
        configManager = ConfigManager.getInstance(context);
        configManager.setString("js", data);
    }

    @JavascriptInterface
    public String giveInformation(String data) {
        configManager = ConfigManager.getInstance(context);
        // The argument is ignored; before any writeData call this returns an empty string.
        return configManager.getString("js");
    }

}
