// Stand-in for the template engine's image resize modes.
package com.zenlafen.tasm.ui.image;

public enum f {
    RESIZE,
    SCALE
}
