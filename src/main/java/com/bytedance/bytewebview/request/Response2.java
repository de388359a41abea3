/*
 * Response values: status code, body text and success flag, all protected and without setters
 * here.
 */
package com.bytedance.bytewebview.request;

public class Response2 {
    protected int code;
    protected String body;
    protected boolean success;

    public Response2() {
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccess() {
        return success;
    }
}
