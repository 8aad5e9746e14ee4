/*
 * Runs the SDK's setup, login and chat actions by joining HTTP requests, a Handler, global Config
 * fields and one shared hidden WebView whose page exposes a sdkSocket JavaScript object. InitSDK
 * stores the push settings and builds the handler. It then requests SDK information of type "0",
 * whose details set the socket address and start SocketService. It also creates the WebView if
 * there is none yet. LoginServer must come after InitSDK because it throws while the handler is
 * null. Its type "1" request ends in a connectSuccess call into the page. The remaining methods
 * push calls into the page through loadUrl and rely on Config.webView having been created by
 * InitSDK.
 */
package com.example.weblibrary.Business;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.example.weblibrary.Activity.FileDownActivity;
import com.example.weblibrary.Activity.chatActivity;
import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.ChatExchange.JSAndroid;
import com.example.weblibrary.GlobConfig.Config;
import com.example.weblibrary.Manager.VP53Manager;
import com.example.weblibrary.SocketAndService.SocketService;
import com.example.weblibrary.Util.AppManager;
import com.example.weblibrary.WebViewDispose.ReWebViewClient;
import com.example.weblibrary.net.Request;
import com.example.weblibrary.net.RequestListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskBusiness extends business {
    /**
     * Created only in InitSDK; null here means the SDK has not been set up, which LoginServer
     * checks.
     */
    private Handler handler;
    private Context mContext;

    @Override
    public void InitSDK(String pushType, String pushToken, String arg, Context context) {
        // Only non-empty arguments overwrite Config, so passing null or "" keeps any earlier
        // value.
        if (pushType != null && !pushType.equals("")) {
            Config.pushType = pushType;
        }
        if (pushToken != null && !pushToken.equals("")) {
            Config.pushToken = pushToken;
        }
        if (arg != null && !arg.equals("")) {
            Config.arg = arg;
        }

        // The no-argument Handler binds to the calling thread's Looper and throws if that thread
        // has none, so InitSDK must run on a Looper thread such as the main thread. Request
        // results are posted here so the follow-up work runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Type "0" response: sdkHttp is written to Config.SocketAddress before
                    // SocketService is started. A missing key throws JSONException, which is
                    // caught, and the service is then not started.
                    case 0:

                        JSONObject jsonObject1 = (JSONObject) msg.obj;

                        try {
                            String sdkHttp = jsonObject1.get("sdkHttp").toString();
                            Intent serviceIntent = new Intent(context, SocketService.class);
                            Config.SocketAddress = sdkHttp;
                            context.startService(serviceIntent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        Log.i("jsonObject2", jsonObject.toString());
                        try {
                            // Reading visitorId and companyId throws JSONException if either key
                            // is missing, which skips the whole connect step.
                            String VisitorId = jsonObject.get("visitorId").toString();
                            String groupCompanyId = jsonObject.get("companyId").toString();
                            if (groupCompanyId != null && !groupCompanyId.equals("")) {
                                Config.companyId = groupCompanyId;
                            }
                            JSONObject jsonObject2 = new JSONObject();
                            // LoginServer sets Config.visitorID before sending its request, so the
                            // server's visitor ID is used only when the caller passed an empty ID.
                            if (Config.visitorID.equals("") || Config.visitorID.isEmpty()) {
                                Config.visitorID = VisitorId;
                            }
                            // Reports the resolved ID to the init callback held by VP53Manager
                            // before the page is notified.
                            VP53Manager.getInstance().getInitCallback().GetTheVisitorID(Config.visitorID);
                            try {
                                jsonObject2.put("visitorId", Config.visitorID);
                                jsonObject2.put("system", "Android");
                                jsonObject2.put("pushType", Config.pushType);
                                jsonObject2.put("token", Config.pushToken);
                                jsonObject2.put("firstLogin", "");
                                jsonObject2.put("groupCompanyId", groupCompanyId);
                                jsonObject2.put("AdvertisementId", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.i("jsonObject", jsonObject2.toString());
                            // Concatenation calls JSONObject.toString, so the page receives an
                            // object literal, for example
                            // javascript:sdkSocket.connectSuccess({"visitorId":"v1","system":"Android",...}).
                            Config.webView.loadUrl("javascript:sdkSocket.connectSuccess(" + jsonObject2 + ")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        /**
         * 获取SDK信息，冲洗构建SocketService
         */
        Request.getInstance().getSdkInformation("0", Config.address, Config.arg, new RequestListener() {
            @Override
            public void onComplete(String requestResultString) {
                if (requestResultString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestResultString);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("server_response");
                        if (jsonObject1.get("status_code").toString().equals("201")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("details");
                            // Going through the handler makes the follow-up run on the handler's
                            // thread and not on the thread that calls the listener.
                            Message message = new Message();
                            message.what = 0;
                            message.obj = jsonObject2;
                            handler.sendMessage(message);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // The WebView is created only once and kept in Config, so later InitSDK calls reuse it and
        // every other method here calls into the same page.
        if (Config.webView == null) {
            Config.webView = new WebView(context);
            Config.webView.loadUrl(Config.FileAddress);
            Config.webView.setWebViewClient(new ReWebViewClient(context));
            // JSAndroid is exposed to the page's scripts as the global object "Android".
            Config.webView.addJavascriptInterface(new JSAndroid(context), "Android");
            //如果不设置WebViewClient，请求会跳转系统浏览器
            WebSettings webSettings = Config.webView.getSettings();
            webSettings.setDatabaseEnabled(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Downloads started by the page open FileDownActivity from the current top activity.
            // guessFileName builds the name from the URL (s), the content disposition (s2) and the
            // MIME type (s3).
            Config.webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                    Intent intent = new Intent(AppManager.getTopActivity(), FileDownActivity.class);
                    intent.putExtra("file_name", URLUtil.guessFileName(s, s2, s3));
                    intent.putExtra("file_url", s);
                    AppManager.getTopActivity().startActivity(intent);
                }
            });
        }
    }

    @Override
    public void LoginServer(String VisitorId) {
        if (handler == null) {
            // Thrown when InitSDK has not run, because the handler that receives the login
            // response would not exist.
            throw new IllegalArgumentException("SDK Not init");
        }
        Config.visitorID = VisitorId;

        Request.getInstance().getSdkInformation("1", Config.address, Config.arg, new RequestListener() {
            @Override
            public void onComplete(String requestResultString) {
                if (requestResultString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(requestResultString);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("server_response");
                        if (jsonObject1.get("status_code").toString().equals("201")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("details");
                            Message message = new Message();
                            message.what = 1;
                            message.obj = jsonObject2;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The login flag is set as soon as the request is sent, before any response arrives and
        // whatever the result.
        Config.isLogin = true;
    }

    @Override
    public void QuitService() {
        // Needs Config.webView from InitSDK; the quit logic itself runs in the page's sdkSocket
        // object.
        Config.webView.loadUrl("javascript:sdkSocket.quitService()");
    }


    @Override
    public void enterChatView(String VisitorId, String groupCompanyId, Context mContext, List<WebProphetMessage> lists) {
        if (lists != null) {
            List<String> stringList = new ArrayList<>();
            for (WebProphetMessage webProphetMessage : lists) {
                // Each message is turned into a JSON object string with Gson. List.toString then
                // joins them as "[a, b]", which forms a JavaScript array literal, for example two
                // messages become [{...}, {...}].
                String s = new Gson().toJson(webProphetMessage);
                stringList.add(s);
            }
            // JSONObject.quote wraps both IDs in double quotes and escapes special characters, so
            // they reach the script as string literals.
            Config.webView.loadUrl("javascript:sdkSocket.inTalkPage(" + JSONObject.quote(VisitorId) + "," + JSONObject.quote(groupCompanyId) + "," + stringList.toString() + ")");
            Log.i("传的参数", "javascript:sdkSocket.inTalkPage(" + VisitorId + "," + groupCompanyId + "," + lists + ")");
        } else {
            // With no message list, an empty string is passed as the third argument instead of an
            // array.
            Config.webView.loadUrl("javascript:sdkSocket.inTalkPage(" + JSONObject.quote(VisitorId) + "," + JSONObject.quote(groupCompanyId) + ",'')");
        }
        // The chat screen is started right after the JavaScript call is queued in the shared
        // WebView.
        mContext.startActivity(new Intent(mContext,chatActivity.class));
    }

    @Override
    public void OpentheMessageManagementCenter(String talkInfo) {
        // talkInfo is inserted without quoting, so the caller must pass a valid JavaScript
        // expression such as a JSON object literal.
        Config.webView.loadUrl("javascript:sdkSocket.talkinfo(" + talkInfo + ")");
    }
}
