// Stand-in for the 53kf web chat SDK written for this project: shows the SDK's chat page WebView.
package com.example.weblibrary.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.example.weblibrary.GlobConfig.Config;

public class chatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.webView != null) {
            if (Config.webView.getParent() != null) ((ViewGroup) Config.webView.getParent()).removeView(Config.webView);
            setContentView(Config.webView);
        }
    }

    @Override
    protected void onDestroy() {
        if (Config.webView != null && Config.webView.getParent() != null) {
            ((ViewGroup) Config.webView.getParent()).removeView(Config.webView);
        }
        super.onDestroy();
    }
}
