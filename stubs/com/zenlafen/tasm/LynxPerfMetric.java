// Stand-in for the template engine's first-load timing report: the times the stand-in view took.
package com.zenlafen.tasm;

public class LynxPerfMetric {
    public final long renderStart;
    public final long renderEnd;

    public LynxPerfMetric(long renderStart, long renderEnd) {
        this.renderStart = renderStart;
        this.renderEnd = renderEnd;
    }

    @Override
    public String toString() {
        return "LynxPerfMetric{cost=" + (renderEnd - renderStart) + "ms}";
    }
}
