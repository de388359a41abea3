// Stand-in for the template engine's view client under the name the code extends it by.
package com.zenlafen.tasm;

public abstract class n extends LynxViewClient {
}
