// Stand-in for the template engine's layout node of an element that draws through its parent text.
package com.zenlafen.tasm.behavior.shadow;

public class ShadowNode {
}
