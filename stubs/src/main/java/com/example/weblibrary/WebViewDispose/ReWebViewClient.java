// Stand-in for the 53kf web chat SDK written for this project: the SDK page's WebViewClient.
package com.example.weblibrary.WebViewDispose;

import android.content.Context;
import android.webkit.WebViewClient;

public class ReWebViewClient extends WebViewClient {
    public ReWebViewClient(Context context) {
    }
}
