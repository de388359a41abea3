// Stand-in for the template engine's text shadow style: the x (a) and y (b) offsets.
package com.zenlafen.tasm.behavior.shadow;

public class h {
    public float a;
    public float b;
}
