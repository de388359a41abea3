/*
 * Keeps one process-wide random session id, built on the first getInstance call through a holder
 * class, and reads the device id and a network label from DeviceInfo on each call.
 */
package com.alibaba.sdk.android.httpdns.session;

import com.alibaba.sdk.android.httpdns.device.DeviceInfo;

import java.util.Random;

public class SessionInfo {

    private String sessionId;

    // Builds a random 12-character alphanumeric session id.
    private SessionInfo (){
        // Any exception is swallowed, which leaves sessionId null, so getSessionId can return
        // null.
        try {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            char[] rands = new char[12];
            Random random = new Random();

            for (int i = 0; i < 12; i++) {
                // nextInt(62) gives 0 to 61, which matches the 62 characters in chars (26+26+10),
                // so every index is valid.
                int rand = random.nextInt(62);
                rands[i] = chars.charAt(rand);
            }
            sessionId = new String(rands);
        } catch (Exception e){}
    }

    public static SessionInfo getInstance(){
        return SingletonHolder.instance;
    }


    private static final class SingletonHolder{
        /**
         * The JVM initializes this holder only when getInstance first touches it, so construction
         * is lazy and happens once, even across threads.
         */
        private static final SessionInfo instance = new SessionInfo();
    }


    public String getSessionId() {
        return sessionId;
    }

    public String getDeviceId(){
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        return deviceInfo.getDeviceId();
    }

    public String getNetworkTypeName(){
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String network;
        // Codes 1 to 4 map to labels; any other code, such as 0 or 5, gives "unknown".
        switch (deviceInfo.getNetworkType()) {
            case 1:
                network = "wifi";
                break;
            case 2:
                network = "2g";
                break;
            case 3:
                network = "3g";
                break;
            case 4:
                network = "4g";
                break;
            default:
                network = "unknown";
                break;
        }
        return network;
    }

}
