// Stand-in for the memory widget's callback type; an app may leave it empty.
package com.bytedance.memory.i;

public interface b_2 {
}
