// Stand-in for SecVerify (MobTech) written for this project: the callback style this app uses.
package com.mob.secverify;

import com.mob.secverify.exception.VerifyException;

/**
 * The app registers its handlers in {@link #initCallback(Callback)}; the SDK then calls the one
 * that applies.
 */
public interface ResultCallback<R> {

    void initCallback(Callback<R> callback);

    /** Success handler. */
    interface CompleteCallback<R> {
        void handle(R result);
    }

    /** Failure handler. */
    interface ErrorCallback {
        void handle(VerifyException e);
    }

    /** Holds the handlers the app registered. */
    class Callback<R> {
        private CompleteCallback<R> complete;
        private ErrorCallback failure;

        public void onComplete(CompleteCallback<R> complete) {
            this.complete = complete;
        }

        public void onFailure(ErrorCallback failure) {
            this.failure = failure;
        }

        void fail(VerifyException e) {
            if (failure != null) {
                failure.handle(e);
            }
        }
    }
}
