// Stand-in for SecVerify (MobTech) written for this project: the verify callback this app uses.
package com.mob.secverify;

import com.mob.secverify.datatype.VerifyResult;

/**
 * The app registers its handlers in {@link #initCallback(VerifyCallCallback)}: success, failure,
 * "use another login" and cancel.
 */
public interface VerifyResultCallback {

    void initCallback(VerifyCallCallback callback);

    /** "Other login method" tapped on the authorisation page. */
    interface OtherLoginCallback {
        void handle();
    }

    /** The user closed the authorisation page. */
    interface UserCanceledCallback {
        void handle();
    }

    /**
     * Holds the handlers the app registered. Without a SIM the stand-in only ever reaches the
     * failure handler; the other-login and cancel handlers are kept but never called.
     */
    class VerifyCallCallback extends ResultCallback.Callback<VerifyResult> {
        private OtherLoginCallback otherLogin;
        private UserCanceledCallback cancel;

        public void onOtherLogin(OtherLoginCallback otherLogin) {
            this.otherLogin = otherLogin;
        }

        public void onCancel(UserCanceledCallback cancel) {
            this.cancel = cancel;
        }
    }
}
