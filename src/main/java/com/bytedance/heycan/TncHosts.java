/*
 * Holds a fixed public array of three host name strings; it has no logic.
 */
package com.bytedance.heycan;

public final class TncHosts {

    public static final String[] hosts = new String[] {
      "",
      "tnc3-primary.example",
      "tnc3-secondary.example"
    };
}
