// Stands in for the web container SDK's monitor settings of one view.
package com.bytedance.bytewebview.monitor;

public class MonitorConfig {
    public boolean enabled = true;
}
