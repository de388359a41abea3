// Stand-in for the template engine's detail event under the name some elements build it by.
package com.zenlafen.tasm.b;

public class c_2 extends c {
    public c_2(int sign, String name) {
        super(sign, name);
    }
}
