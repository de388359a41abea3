/*
 * Holds two public integer bounds, zero and nine, for shared use.
 */
package com.lm.components.announce;

public class AnnounceConstants {
    public static final int minValue = 0;
    public static final int maxValue = 9;
}
