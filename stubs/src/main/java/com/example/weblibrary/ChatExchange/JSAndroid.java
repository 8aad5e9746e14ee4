// Stand-in for the 53kf web chat SDK written for this project: the window.Android object of the SDK
// page (the app's code only creates it).
package com.example.weblibrary.ChatExchange;

import android.content.Context;

public class JSAndroid {
    public JSAndroid(Context context) {
    }
}
