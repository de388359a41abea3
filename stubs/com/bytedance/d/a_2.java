// Stand-in for the event SDK's common-params level: L0 is the full set.
package com.bytedance.d;

public enum a_2 {
    L0, L1
}
