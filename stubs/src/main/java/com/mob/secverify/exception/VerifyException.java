// Stand-in for SecVerify (MobTech) written for this project: the error given to failure callbacks.
package com.mob.secverify.exception;

/** Why one-tap verification failed; code is the SDK's error number. */
public class VerifyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int code;

    public VerifyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
