// Stand-in for the template engine's view client: the callbacks of a page's load.
package com.zenlafen.tasm;

public abstract class LynxViewClient {
    /** page start */
    public void a(String url) {
    }

    /** first screen */
    public void b() {
    }

    /** first-load timing */
    public void a(LynxPerfMetric metric) {
    }

    /** load success */
    public void a() {
    }

    /** page update */
    public void d() {
    }

    /** load error */
    public void a(j error) {
    }

    /** runtime ready */
    public void c() {
    }
}
