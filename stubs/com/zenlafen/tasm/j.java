// Stand-in for the template engine's load error (code and message).
package com.zenlafen.tasm;

public class j {
    public final int code;
    public final String msg;

    public j(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "LynxError{code=" + code + ", msg=" + msg + "}";
    }
}
