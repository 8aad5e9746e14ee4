// Stand-in for the 53kf web chat SDK written for this project: the settings its code reads and sets.
package com.example.weblibrary.GlobConfig;

import android.webkit.WebView;

public class Config {
    /** Address of the SDK information service (a setting, default the vendor's). */
    public static String address = System.getProperty("app.chatSdkInfo", "https://sdk-info.example/sdk/information");
    /** The SDK's hidden chat page, loaded into {@link #webView}. */
    public static String FileAddress = System.getProperty("app.chatSdkPage", "https://sdk-page.example/sdk.html");
    public static String SocketAddress = "";
    public static String pushType = "";
    public static String pushToken = "";
    public static String arg = "";
    public static String companyId = "";
    public static String visitorID = "";
    public static boolean isLogin = false;
    public static boolean isSocketConnected = false;
    public static WebView webView;
}
