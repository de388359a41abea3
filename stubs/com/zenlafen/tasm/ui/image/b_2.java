// Stand-in for the template engine's own image loader, which the environment uses when the host
// brings none.
package com.zenlafen.tasm.ui.image;

public class b_2 {
}
