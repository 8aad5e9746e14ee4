// Stand-in for SecVerify (MobTech) written for this project: the tokens a successful one-tap
// verification hands back.
package com.mob.secverify.datatype;

/** Operator token pair and operator name ("CMCC", "CUCC", "CTCC") of a verified number. */
public class VerifyResult {

    private final String opToken;
    private final String token;
    private final String operator;

    public VerifyResult(String opToken, String token, String operator) {
        this.opToken = opToken;
        this.token = token;
        this.operator = operator;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getToken() {
        return token;
    }

    public String getOperator() {
        return operator;
    }
}
