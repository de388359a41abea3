// Stand-in for the template engine's listener told when an update of the page's elements is done.
package com.zenlafen.tasm.behavior;

public interface l {
    void a();
}
