// Stand-in for the template engine's log delegate (com.zenlafen.tasm.base): debug, info, warn,
// verbose and error lines, with the lowest level g it wants.
package com.zenlafen.tasm.base;

public abstract class b_2 {
    public int g;

    public abstract void a(String tag, String msg);

    public abstract void b(String tag, String msg);

    public abstract void c(String tag, String msg);

    public abstract void d(String tag, String msg);

    public abstract void e(String tag, String msg);
}
