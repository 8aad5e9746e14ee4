// Stand-in for MobSDK (MobTech) written for this project: the callback type of
// MobSDK.submitPolicyGrantResult.
package com.mob;

/** Result of a MobSDK operation. */
public abstract class OperationCallback<T> {
    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable t);
}
