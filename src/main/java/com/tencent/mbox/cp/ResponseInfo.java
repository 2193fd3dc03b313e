/*
 * Carries a response code and message exposed through getters. The constructor's command argument
 * is accepted but not stored.
 */
package com.tencent.mbox.cp;

public class ResponseInfo {
    int code;
    private String message;

    public ResponseInfo(int code, int command, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }
}
