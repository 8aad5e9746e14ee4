// Stand-in for SecVerify (MobTech) written for this project: only the members this app calls. It
// answers as a phone without a usable SIM / mobile data would, so the app's fallback runs.
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.exception.VerifyException;

/**
 * One-tap number verification. The stand-in has no operator gateway: both
 * {@link #preVerify(ResultCallback)} and {@link #verify(VerifyResultCallback)} end in the failure
 * handler with a {@link VerifyException} (code {@link #ERROR_NO_CELLULAR}), on the main thread
 * (right away when called on it).
 */
public final class SecVerify {

    /** Error code: no SIM card or mobile data, so the operator cannot be asked. */
    public static final int ERROR_NO_CELLULAR = 6119140;

    private SecVerify() {
    }

    /** Prefetches the number; always fails here. */
    public static void preVerify(ResultCallback<Void> callback) {
        if (callback == null) {
            return;
        }
        final ResultCallback.Callback<Void> handlers = new ResultCallback.Callback<>();
        callback.initCallback(handlers);
        deliver(() -> handlers.fail(noCellular()));
    }

    /** Shows the one-tap page and verifies; always fails here. */
    public static void verify(VerifyResultCallback callback) {
        if (callback == null) {
            return;
        }
        final VerifyResultCallback.VerifyCallCallback handlers = new VerifyResultCallback.VerifyCallCallback();
        callback.initCallback(handlers);
        deliver(() -> handlers.fail(noCellular()));
    }

    private static VerifyException noCellular() {
        return new VerifyException(ERROR_NO_CELLULAR, "No usable SIM card or mobile data connection");
    }

    private static void deliver(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
