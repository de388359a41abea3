// Stand-in for the push SDK's checker of the app's push setup; an app may leave it empty.
package com.bytedance.push.d;

public interface a_2 {
}
