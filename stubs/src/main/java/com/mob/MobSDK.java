// Stand-in for MobSDK (MobTech) written for this project: only the member this app calls.
package com.mob;

/** Records whether the user accepted MobTech's privacy policy; nothing is sent anywhere. */
public final class MobSDK {

    private static volatile boolean policyGranted;

    private MobSDK() {
    }

    /** Stores the user's answer; the callback, if any, completes at once. */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            // Calls back at once and never calls onFailure, unlike MobSDK.
            callback.onComplete(null);
        }
    }
}
