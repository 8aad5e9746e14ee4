// Stand-in for the 53kf web chat SDK written for this project: asks the SDK information service.
package com.example.weblibrary.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Request {
    private static final Request INSTANCE = new Request();
    private final OkHttpClient client = new OkHttpClient();

    public static Request getInstance() {
        return INSTANCE;
    }

    /** Posts type ("0" start, "1" visitor login) and arg to address; the body goes to listener on an IO thread. */
    public void getSdkInformation(String type, String address, String arg, final RequestListener listener) {
        FormBody body = new FormBody.Builder().add("type", type).add("arg", arg == null ? "" : arg).build();
        client.newCall(new okhttp3.Request.Builder().url(address).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onComplete(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                listener.onComplete(response.isSuccessful() && response.body() != null ? response.body().string() : null);
            }
        });
    }
}
