// Stands in for the web container SDK's per-view load statistics.
package com.bytedance.bytewebview.monitor;

public class StatInfo {
    public boolean firstInstance;
    public boolean preload;
    /** The last url the view was asked to load, and how many loads it was asked for. */
    public String url;
    public int loadCount;
}
