/*
 * Carries the outcome a task passes to finish or fail; each factory fills only the fields it names
 * and leaves the rest at their defaults.
 */
package com.bytedance.account.sdk.login.flow;

public class LoginResult {
    public int code;
    public String message;
    public String ticket;
    public boolean success;

    /**
     * For example ofSuccess(true) gives success true, code 0, and a null message and ticket.
     */
    public static LoginResult ofSuccess(boolean isSuccess) {
        LoginResult result = new LoginResult();
        result.success = isSuccess;
        return result;
    }

    /**
     * success stays false and ticket stays null, so an error result handed to finish reports
     * failure.
     */
    public static LoginResult ofError(int errorCode, String errorMessage) {
        LoginResult result = new LoginResult();
        result.code = errorCode;
        result.message = errorMessage;
        return result;
    }

    public static LoginResult ofErrorWithTicket(String ticket, int errorCode, String errorMessage) {
        LoginResult result = new LoginResult();
        result.code = errorCode;
        result.message = errorMessage;
        result.ticket = ticket;
        return result;
    }
}
