// Stand-in for the template engine's inline image inside text: the span its layout node makes.
package com.zenlafen.tasm.behavior.ui.text;

public abstract class a_2 {
}
