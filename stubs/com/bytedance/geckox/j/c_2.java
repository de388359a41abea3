// Stand-in for the package store's settings provider the host implements: the access key its
// packages are stored under.
package com.bytedance.geckox.j;

public interface c_2 {
    String accessKey();
}
