// Stand-in for TTNet's Cronet loader state: a() the message of a failed Cronet init, null here
// because requests go through OkHttp.
package com.bytedance.ttnet;

public class c_2 {
    public static String a() {
        return null;
    }
}
